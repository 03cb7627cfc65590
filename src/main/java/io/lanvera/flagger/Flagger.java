/*
 * Exposes static calls that forward to a native library loaded through JNA, passing each request
 * and reply as a string. Each public method builds a request object, renders it with toString,
 * calls the matching native function, then parses the reply into a generic Response with an error
 * and a data field. A non-empty error is rethrown as a RuntimeException; otherwise the data is
 * returned, or a fallback when parsing yields null. Loading the class first reads the SDK version
 * from a classpath resource and then loads the native library.
 */
package io.lanvera.flagger;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.jna.Native;

import io.lanvera.flagger.dto.FlagDTO;
import io.lanvera.flagger.dto.PublishDTO;
import io.lanvera.flagger.dto.SetEntityDTO;
import io.lanvera.flagger.dto.ShutdownDTO;
import io.lanvera.flagger.dto.TrackDTO;
import io.lanvera.flagger.entity.Entity;
import io.lanvera.flagger.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Flagger {

    /**
     * Read once from project.properties; FlaggerInitConfig also uses it as the default sdkVersion,
     * so reading it there initializes this class and loads the native library.
     */
    static final String SDK_VERSION;

    static {
        Properties properties = new Properties();
        try {
            properties.load(Flagger.class.getClassLoader().
                    getResourceAsStream("project.properties"));
        } catch (IOException e) {
            // On IOException the trace is printed and initialization continues; getProperty then
            // returns null for a "version" key that was not loaded, leaving SDK_VERSION null.
            e.printStackTrace();
        }
        SDK_VERSION = properties.getProperty("version");
    }

    /**
     * JNA binds each FlaggerLibrary method to the exported function of the same name in a library
     * named "flagger"; if loading fails, initialization of the whole class fails, so no method
     * here can be used.
     */
    private static final FlaggerLibrary flaggerLibrary = Native.load("flagger", FlaggerLibrary.class);

    /**
     * All members are static, so the constructor is private and no instances are made.
     */
    private Flagger() {

    }

    /**
     * Only the reply's error is checked; its data is ignored.
     */
    public static void init(final FlaggerInitConfig config) {
        final String stringResponse = flaggerLibrary.Init(config.toString());
        final TypeReference<Response<String>> typeReference = new TypeReference<Response<String>>() {
        };
        final Response<String> response = StringUtils.stringToObject(stringResponse, typeReference);
        // A null reply, a null error and an empty error all count as success.
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
    }

    /**
     * The timeout is passed in milliseconds inside a ShutdownDTO; the result is the reply's
     * boolean data.
     */
    public static boolean shutdown(int timeoutMillis) {
        final String stringResponse = flaggerLibrary.Shutdown(
                ShutdownDTO.builder().timeout(timeoutMillis).build().toString()
        );
        return processBooleanResponse(stringResponse);
    }

    public static void publish(final Entity entity) {
        // The entity is rendered to a string before being set, so it travels as text inside the
        // publish request; unlike setEntity, a null entity is not handled.
        final PublishDTO publishDTO = PublishDTO.builder().entity(entity.toString()).build();
        final String stringResponse = flaggerLibrary.Publish(publishDTO.toString());
        final TypeReference<Response<String>> typeReference = new TypeReference<Response<String>>() {
        };
        final Response<String> response = StringUtils.stringToObject(stringResponse, typeReference);
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
    }

    public static void track(final Event event) {
        // The event is likewise nested as its string form inside the track request.
        final TrackDTO trackDTO = TrackDTO.builder().event(event.toString()).build();
        final String stringResponse = flaggerLibrary.Track(trackDTO.toString());
        final TypeReference<Response<String>> typeReference = new TypeReference<Response<String>>() {
        };
        final Response<String> response = StringUtils.stringToObject(stringResponse, typeReference);
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
    }

    public static void setEntity(final Entity entity) {
        String request;
        // A null entity sends the literal empty object "{}" instead of a DTO.
        if (entity != null) {
            final SetEntityDTO setEntityDTO = SetEntityDTO.builder().entity(entity.toString()).build();
            request = setEntityDTO.toString();
        } else {
            request = "{}";
        }
        final String stringResponse = flaggerLibrary.SetEntity(request);
        final TypeReference<Response<String>> typeReference = new TypeReference<Response<String>>() {
        };
        final Response<String> response = StringUtils.stringToObject(stringResponse, typeReference);
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
    }

    public static boolean isEnabled(final String codename, final Entity entity) {
        // The entity is optional; when it is null the builder's entity is left unset and only the
        // codename is supplied.
        final FlagDTO.FlagDTOBuilder dtoBuilder = FlagDTO.builder().codename(codename);
        if (entity != null) {
            dtoBuilder.entity(entity.toString());
        }
        final String stringResponse = flaggerLibrary.FlagIsEnabled(dtoBuilder.build().toString());
        return processBooleanResponse(stringResponse);
    }

    /**
     * Builds the same request as isEnabled; only the native function called differs.
     */
    public static boolean isSampled(final String codename, final Entity entity) {
        final FlagDTO.FlagDTOBuilder dtoBuilder = FlagDTO.builder().codename(codename);
        if (entity != null) {
            dtoBuilder.entity(entity.toString());
        }
        final String stringResponse = flaggerLibrary.FlagIsSampled(dtoBuilder.build().toString());
        return processBooleanResponse(stringResponse);
    }

    /**
     * Returns "off" when the reply parses to null.
     */
    public static String getVariation(final String codename, final Entity entity) {
        final FlagDTO.FlagDTOBuilder dtoBuilder = FlagDTO.builder().codename(codename);
        if (entity != null) {
            dtoBuilder.entity(entity.toString());
        }
        final String stringResponse = flaggerLibrary.FlagGetVariation(dtoBuilder.build().toString());
        return processStringValue(stringResponse);
    }

    /**
     * Returns a new empty map when the reply parses to null.
     */
    public static Map<String, Object> getPayload(final String codename, final Entity entity) {
        final FlagDTO.FlagDTOBuilder dtoBuilder = FlagDTO.builder().codename(codename);
        if (entity != null) {
            dtoBuilder.entity(entity.toString());
        }
        final String stringResponse = flaggerLibrary.FlagGetPayload(dtoBuilder.build().toString());
        return processMapValue(stringResponse);
    }

    private static boolean processBooleanResponse(final String stringResponse) {
        // The anonymous TypeReference subclass keeps the full generic type, so Jackson can type
        // the data field as Boolean.
        final TypeReference<Response<Boolean>> typeReference = new TypeReference<Response<Boolean>>() {
        };
        final Response<Boolean> response = StringUtils.stringToObject(stringResponse, typeReference);
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
        // A null parsed reply yields false; otherwise the Boolean data is unboxed.
        return response != null && response.getData();
    }

    private static String processStringValue(final String stringResponse) {
        final TypeReference<Response<String>> typeReference = new TypeReference<Response<String>>() {
        };
        final Response<String> response = StringUtils.stringToObject(stringResponse, typeReference);
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
        return response != null ? response.getData() : "off";
    }

    private static Map<String, Object> processMapValue(final String stringResponse) {
        final TypeReference<Response<Map<String, Object>>> typeReference =
                new TypeReference<Response<Map<String, Object>>>() {
                };
        final Response<Map<String, Object>> response = StringUtils.stringToObject(stringResponse, typeReference);
        if (response != null && response.getError() != null && !response.getError().isEmpty()) {
            throw new RuntimeException(response.getError());
        }
        return response != null ? response.getData() : new HashMap<String, Object>();
    }

}
