package com.galnerex.weitu.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle post of the older circle list, with its likes.
 */
public class MWTNewCircle {
    List<MWTCircleLike> circleLikes = new ArrayList<MWTCircleLike>();

    public List<MWTCircleLike> getCircleLikes() {
        return circleLikes;
    }
}
