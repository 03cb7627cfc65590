/*
 * Before each test, init points ingestion at a file in a per-test temp directory, and each test
 * ends with a shutdown, so a test reads back only its own ingestion lines. Assertions pin the
 * fixed answers of stubs/flags.json and the exact JSON written per line.
 */
package io.lanvera.flagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.lanvera.flagger.entity.Entity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each call of Flagger against the stand-in library in stubs/ and its stubs/flags.json.
 */
class FlaggerTest {

    /**
     * Has no type, so its JSON is just {"id":"u1"}, as the ingestion assertions spell out.
     */
    private static final Entity U1 = Entity.builder().id("u1").build();

    @TempDir
    Path dir;

    @BeforeEach
    void init() {
        Flagger.init(FlaggerInitConfig.builder().apiKey("key").sourceURL("stubs/flags.json")
                .ingestionURL(dir.resolve("ingestion").toString()).build());
    }

    @AfterEach
    void shutdown() {
        // A repeated shutdown returns false rather than throwing, so this still passes after tests
        // that already shut down.
        Flagger.shutdown(100);
    }

    @Test
    void initSendsSetFieldsAndSdk() {
        final FlaggerInitConfig config = FlaggerInitConfig.builder().apiKey("key")
                .sourceURL("stubs/flags.json").logLevel(LogLevel.DEBUG).build();
        assertTrue(Flagger.SDK_VERSION.matches("\\d+\\.\\d+\\.\\d+"));
        // Only fields that were set appear, so ingestionURL is absent, while sdkName and
        // sdkVersion are added although the builder never set them.
        assertEquals("{\"apiKey\":\"key\",\"sourceURL\":\"stubs/flags.json\",\"logLevel\":\"DEBUG\","
                + "\"sdkName\":\"java\",\"sdkVersion\":\"" + Flagger.SDK_VERSION + "\"}", config.toString());
        Flagger.init(config);
        assertTrue(Flagger.isEnabled("new-checkout", null));
    }

    @Test
    void setEntityServesLaterCallsAndNullClearsIt() {
        Flagger.setEntity(U1);
        assertTrue(Flagger.isEnabled("beta", null));
        Flagger.setEntity(null);
        assertFalse(Flagger.isEnabled("beta", null));
    }

    @Test
    void publishReachesIngestion() throws IOException {
        Flagger.publish(U1);
        // The entity is first turned into a JSON string and then wrapped, which is why its quotes
        // appear escaped.
        assertEquals(Collections.singletonList("{\"entity\":\"{\\\"id\\\":\\\"u1\\\"}\"}"),
                Files.readAllLines(dir.resolve("ingestion")));
    }

    @Test
    void trackReachesIngestion() throws IOException {
        Flagger.track(Event.builder().name("purchase").entity(U1).build());
        // The entity nests as an object inside the event, and the whole event is then escaped as a
        // string.
        assertEquals(Collections.singletonList(
                "{\"event\":\"{\\\"name\\\":\\\"purchase\\\",\\\"entity\\\":{\\\"id\\\":\\\"u1\\\"}}\"}"),
                Files.readAllLines(dir.resolve("ingestion")));
    }

    @Test
    void isEnabled() {
        assertTrue(Flagger.isEnabled("beta", U1));
    }

    @Test
    void isSampled() {
        assertTrue(Flagger.isSampled("new-checkout", U1));
    }

    @Test
    void getVariation() {
        assertEquals("on", Flagger.getVariation("beta", U1));
    }

    @Test
    void getPayload() {
        assertEquals(Collections.singletonMap("color", "blue"), Flagger.getPayload("new-checkout", U1));
    }

    @Test
    void flagCallsTakeANullEntity() {
        // Without an entity, beta is off and its payload is an empty map rather than null.
        assertFalse(Flagger.isEnabled("beta", null));
        assertTrue(Flagger.isSampled("new-checkout", null));
        assertEquals("blue", Flagger.getVariation("new-checkout", null));
        assertEquals(Collections.emptyMap(), Flagger.getPayload("beta", null));
    }

    @Test
    void shutdownAnswersWhetherItWasRunning() {
        assertTrue(Flagger.shutdown(100));
        assertFalse(Flagger.shutdown(100));
    }

    @Test
    void nativeErrorsBecomeRuntimeExceptions() {
        assertEquals("apiKey is required", assertThrows(RuntimeException.class,
                () -> Flagger.init(FlaggerInitConfig.builder().sourceURL("stubs/flags.json").build())).getMessage());
        // The rejected init leaves the SDK uninitialized, so this call fails even though init had
        // succeeded in the BeforeEach.
        assertEquals("not initialized", assertThrows(RuntimeException.class,
                () -> Flagger.getVariation("new-checkout", U1)).getMessage());
    }

}
