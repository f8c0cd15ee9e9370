package com.norvofen.union;

import android.app.Application;

/**
 * The Application that games built on the SDK extend.
 */
public class NorvofenApplication extends Application {
}
