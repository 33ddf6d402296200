/*
 * Holds six float drawing values, each exposed as a FloatProperty so property-based animators can
 * set and read the private fields by name. setValue takes a primitive float, while get returns a
 * boxed Float. Only timeScale and secondsScale also have public getters. The other four fields are
 * readable only through their property's get.
 */
package com.google.android.clockwork.complications.watchfaces.support;

import android.util.FloatProperty;

public class DrawProperties {

    /**
     * The string passed to each FloatProperty is only the property's name. The setter and getter
     * bind it to the field directly.
     */
    public static final FloatProperty<DrawProperties> CLOCK_HAND_FILL =
            new FloatProperty<DrawProperties>("clockHandFill") {
                @Override
                public void setValue(DrawProperties object, float value) {
                    object.clockHandFill = value;
                }
                @Override
                public Float get(DrawProperties object) {
                    return object.clockHandFill;
                }
            };

    public static final FloatProperty<DrawProperties> TEXT_OFFSET =
            new FloatProperty<DrawProperties>("textOffset") {
                @Override
                public void setValue(DrawProperties object, float value) {
                    object.textOffset = value;
                }
                @Override
                public Float get(DrawProperties object) {
                    return object.textOffset;
                }
            };

    public static final FloatProperty<DrawProperties> OUTER_ELEMENT_SCALE =
            new FloatProperty<DrawProperties>("outerElementScale") {
                @Override
                public void setValue(DrawProperties object, float value) {
                    object.outerElementScale = value;
                }

                @Override
                public Float get(DrawProperties object) {
                    return object.outerElementScale;
                }
            };

    public static final FloatProperty<DrawProperties> BACKGROUND_ALPHA =
            new FloatProperty<DrawProperties>("backgroundAlpha") {
                @Override
                public void setValue(DrawProperties object, float value) {
                    object.backgroundAlpha = value;
                }
                @Override
                public Float get(DrawProperties object) {
                    return object.backgroundAlpha;
                }
            };

    /**
     * The getter and setter are declared in the reverse order here, but they behave the same as in
     * the properties above.
     */
    public static final FloatProperty<DrawProperties> TIME_SCALE =
            new FloatProperty<DrawProperties>("timeScale") {
                @Override
                public Float get(DrawProperties object) {
                    return object.timeScale;
                }

                @Override
                public void setValue(DrawProperties object, float value) {
                    object.timeScale = value;
                }
            };

    public static final FloatProperty<DrawProperties> SECONDS_SCALE =
            new FloatProperty<DrawProperties>("secondsScale") {
                @Override
                public Float get(DrawProperties object) {
                    return object.secondsScale;
                }

                @Override
                public void setValue(DrawProperties object, float value) {
                    object.secondsScale = value;
                }
            };

    /**
     * Fill, scales and alpha start at 1 and the text offset at 0. Each reads back as that value
     * until its property is set.
     */
    private float clockHandFill = 1f;
    private float textOffset = 0f;
    private float outerElementScale = 1f;
    private float backgroundAlpha = 1f;

    private float timeScale    = 1f;
    private float secondsScale = 1f;

    /**
     * Gives direct access to the animated time scale without going through TIME_SCALE.
     */
    public float getTimeScale() {
        return timeScale;
    }

    /**
     * Gives direct access to the animated seconds scale without going through SECONDS_SCALE.
     */
    public float getSecondsScale() {
        return secondsScale;
    }
}
