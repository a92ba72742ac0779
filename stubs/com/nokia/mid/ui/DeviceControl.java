/*
 * Stand-in for the phone's Nokia UI API, which no registry serves. The emulator has no vibrator,
 * so a vibration is only logged.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("vibra " + frequency + "% " + duration + " ms");
    }
}
