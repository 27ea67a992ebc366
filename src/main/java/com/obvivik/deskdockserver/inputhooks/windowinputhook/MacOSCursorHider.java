/*
 * On macOS, loads the DeskDockServer native library from the platform folder when that folder
 * exists, otherwise by name from the library path, and exposes a native call that hides or shows
 * the cursor.
 */
package com.obvivik.deskdockserver.inputhooks.windowinputhook;

import java.io.File;

import unnamed.Platform;

public class MacOSCursorHider {

  public MacOSCursorHider(){
    if(Platform.isMac()) {
      if(Platform.getFolder().exists()) {
        File libFile = new File(Platform.getFolder(), "libDeskDockServer.dylib");
        System.load(libFile.getPath());
      } else
        System.loadLibrary("DeskDockServer");
    }
  }

  public native void setCursorHidden(boolean hidden);
}
