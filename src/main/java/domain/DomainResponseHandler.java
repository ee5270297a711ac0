package domain;

import reflect.TypeCapture;

/**
 * loadDomains reads the list type to deserialize from its type field.
 */
public final class DomainResponseHandler extends TypeCapture {
}
