/*
 * Declares the native functions that Flagger calls through JNA; each takes one request string and
 * returns one reply string.
 */
package io.lanvera.flagger;

import com.sun.jna.Library;

public interface FlaggerLibrary extends Library {

    String Init(String request);

    String Publish(String request);

    String Track(String request);

    String SetEntity(String request);

    String FlagIsEnabled(String request);

    String FlagIsSampled(String request);

    String FlagGetVariation(String request);

    String FlagGetPayload(String request);

    String Shutdown(String request);

}
