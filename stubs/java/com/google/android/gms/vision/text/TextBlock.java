// Stand-in for Play services vision (not served by any registry): a block of text found in a frame.
package com.google.android.gms.vision.text;

public class TextBlock {
}
