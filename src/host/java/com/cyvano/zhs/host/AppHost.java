package com.cyvano.zhs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the app with Robolectric as its host: the launcher activity first, then the typed steps, one a
 * line, from the file in the system property "steps" or from standard input, printing the screen after
 * each, until the input ends (also after the app has closed). Steps: tap ID, type ID TEXT, enter ID, pick ID|- INDEX,
 * date YYYY-MM-DD, swipe ID PAGE, pull ID, drag ID DX DY, scan TEXT, back, wait MS, allow, deny,
 * dialog positive|negative|neutral, network off|on, launch, open CLASS (a screen
 * that nothing in the app opens, e.g. activity.EditAddressActivity); lines starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        int port = Integer.parseInt(System.getProperty("apiPort", "8090"));
        Host host = new Host(port).begin();
        try (InputStream in = steps == null || steps.isEmpty() ? System.in : new FileInputStream(steps);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            host.launch();
            System.out.print(host.screen());
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    host.step(line);
                } catch (RuntimeException e) {
                    host.report(e);
                    host.pump(0);
                }
                System.out.print(host.screen());
            }
        } finally {
            host.end();
        }
    }
}
