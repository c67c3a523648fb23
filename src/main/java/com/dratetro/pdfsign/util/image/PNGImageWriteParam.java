/*
 * Image write parameters that report progressive writing as supported and keep the given locale.
 */
package com.dratetro.pdfsign.util.image;

import java.util.Locale;

import javax.imageio.ImageWriteParam;

class PNGImageWriteParam extends ImageWriteParam {
    public PNGImageWriteParam(Locale locale) {
        super();
        this.canWriteProgressive = true;
        this.locale = locale;
    }
  }
