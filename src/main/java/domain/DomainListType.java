/*
 * Gives Gson the generic type List<String> so stored domain JSON parses as a string list.
 */
package domain;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class DomainListType extends TypeToken<List<String>> {
}
