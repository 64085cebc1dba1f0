/*
 * Holds one face-grid cell: whether it shows the select picture, and its image URL.
 */
package com.tm.face.adapter.selectFace;

public class SelectFaceModel {

    public boolean select;
    public String imgUrl = "";

    public SelectFaceModel(boolean select, String url) {
        this.select = select;
        imgUrl = url;
    }


}
