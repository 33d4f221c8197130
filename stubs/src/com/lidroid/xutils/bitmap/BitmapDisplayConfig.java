// Replacement: xUtils 2 BitmapDisplayConfig (only passed to load callbacks; the app reads nothing from it).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
