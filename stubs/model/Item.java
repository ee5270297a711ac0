// Stand-in for an AppCompat value type held by DialogSpec; nothing reads its members.
package model;

public final class Item {
}
