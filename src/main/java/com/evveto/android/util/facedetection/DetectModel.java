/*
 * Holds the faces and text blocks found in one image, and turns a face's bounding box into two
 * coordinate strings.
 */
package com.evveto.android.util.facedetection;

import android.support.annotation.Nullable;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.text.TextBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetectModel {

    private List<Face> faces = new ArrayList<>();
    private List<TextBlock> texts = new ArrayList<>();

    public List<Face> getFaces() {
        return faces;
    }

    public void setFaces(List<Face> faces) {
        this.faces = faces;
    }

    public List<TextBlock> getTexts() {
        return texts;
    }

    public void setTexts(List<TextBlock> texts) {
        this.texts = texts;
    }

    public String[] getFirstFacePoint(){
        return getFacePoint(getFirstFace());
    }

    /**
     * True when at least one text block was found.
     */
    public boolean isTextEnable(){
        return !texts.isEmpty();
    }

    @Nullable
    public Face getFirstFace() {
        return faces.isEmpty() ? null : faces.get(0);
    }

    /**
     * Returns the top-left and bottom-right corners as "x,y", truncated to int, with Locale.US
     * fixing the digit format. For example, position (10.7, 20.2) with width 100 and height 50
     * gives "10,20" and "110,70". A null face gives two empty strings.
     */
    public String[] getFacePoint(Face face) {
        String[] points = new String[]{"", ""};
        if (face != null) {
            points[0] = String.format(Locale.US, "%d,%d", (int) face.getPosition().x, (int) face.getPosition().y);
            points[1] = String.format(Locale.US, "%d,%d", (int) (face.getPosition().x + face.getWidth()), (int) (face.getPosition().y + face.getHeight()));
        }
        return points;
    }
}
