package com.lanranex.ecoa10.display.logo;

import com.lanranex.ecoa10.update.UpdateFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Logos received from the update host, waiting to be sent to the pinpad with UpdateLogoOutput.
 */
public class LogoImages {
    public final List<UpdateFile> logos = new ArrayList<>();
}
