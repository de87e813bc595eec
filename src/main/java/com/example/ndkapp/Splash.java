/*
 * Shows a full-screen splash layout, then starts MainActivity after 3000 ms on a background
 * thread. It finishes itself, so Back from the main screen does not return here.
 */
package com.example.ndkapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    // The sleep runs off the UI thread, so the splash stays drawn. An interruption
                    // skips the launch and only prints the trace.
                    sleep(3000);
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        };
        thread.start();
    }
}
