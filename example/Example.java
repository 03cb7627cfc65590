import io.lanvera.flagger.Event;
import io.lanvera.flagger.Flagger;
import io.lanvera.flagger.FlaggerInitConfig;
import io.lanvera.flagger.entity.Entity;

/**
 * Runs the SDK against the stand-in library and stubs/flags.json, and prints the four answers for
 * each codename given on the command line.
 */
public class Example {

    public static void main(final String[] args) {
        Flagger.init(FlaggerInitConfig.builder().apiKey("example").sourceURL("stubs/flags.json")
                .ingestionURL("target/ingestion.jsonl").build());
        final Entity user = Entity.builder().id("u1").type("user").build();
        Flagger.setEntity(user);
        Flagger.publish(user);
        Flagger.track(Event.builder().name("example-run").entity(user).build());
        for (final String codename : args) {
            System.out.println(codename + ": enabled=" + Flagger.isEnabled(codename, null)
                    + " sampled=" + Flagger.isSampled(codename, null)
                    + " variation=" + Flagger.getVariation(codename, null)
                    + " payload=" + Flagger.getPayload(codename, null));
        }
        Flagger.shutdown(1000);
    }

}
