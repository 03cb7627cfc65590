/*
 * Each toString shown in the event, entity and DTO types goes through objectToString, so all of
 * their JSON follows this one mapper's default settings.
 */
package io.lanvera.flagger.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON in and out through one shared ObjectMapper; Jackson's checked exceptions become
 * RuntimeException.
 */
public class StringUtils {

    /**
     * Built once with default settings and never reconfigured here.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private StringUtils() {

    }

    public static String objectToString(final Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The TypeReference keeps generic arguments, such as the T in Response<T>, that a plain Class
     * would erase; malformed JSON comes out as a RuntimeException.
     */
    public static <T> T stringToObject(final String string, final TypeReference<T> typeReference) {
        try {
            return OBJECT_MAPPER.readValue(string, typeReference);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

}
