package com.pelderio.desapandean;

/**
 * The officers' letter view: webhtml on its own layout.
 */
public class webhtmlkades extends webhtml {
    @Override
    int layout() {
        return R.layout.webhtmlkades;
    }
}
