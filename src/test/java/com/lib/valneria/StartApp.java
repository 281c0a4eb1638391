package com.lib.valneria;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.StandInServer;

/**
 * The app's start under Robolectric (the host's part, nothing else): Robolectric makes the real App from the
 * manifest; this starts the servers' stand-ins on 127.0.0.1 (the setting valneria.server points the app at them),
 * starts the manifest's launcher activity, idles, prints the texts on screen and saves a PNG of the window to
 * target/start/home.png. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("servers: " + StandInServer.start());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = AppDriver.launchIntent();
        Activity home;
        try {
            home = AppDriver.start(launch);
        } catch (ClassNotFoundException e) {
            System.out.println("the home screen (" + launch.getComponent().getClassName() + ") is not built yet");
            return;
        }
        System.out.println("screen: " + home.getClass().getName());
        for (String text : AppDriver.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = AppDriver.savePng(home, "target/start/home.png");
        System.out.println("saved " + png.getAbsolutePath());
    }
}
