package com.zenvira.deal.util;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Plays a YoYo animation on a view as soon as it is constructed.
 */
public class Animation {

    public Animation(Techniques technique, long duration, View view) {
        YoYo.with(technique).duration(duration).playOn(view);
    }
}
