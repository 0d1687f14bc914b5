package com.lorlabex.tools;

/** A view laid out for a design size and scaled to the screen by one factor. */
public interface ICalRealScale {

    /** The factor for this screen, worked out once. */
    float calculateScale();

    /** The factor in use. */
    float currentScale();

    /** A design length in pixels of this screen. */
    int realSize(float size);

    float realSizeF(float size);
}
