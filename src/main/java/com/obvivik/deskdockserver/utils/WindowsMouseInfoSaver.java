/*
 * On Windows, loads the DeskDockServer native library, choosing the 32- or 64-bit build by
 * Platform.is64Bit. It loads from the platform folder when that folder exists, otherwise by name
 * from the library path, and exposes native save and restore calls for mouse info.
 */
package com.obvivik.deskdockserver.utils;

import java.io.File;

import unnamed.Platform;

public class WindowsMouseInfoSaver {

  public WindowsMouseInfoSaver(){
    if(Platform.isWindows()){
      if(Platform.getFolder().exists()) {
        File libFile = new File(Platform.getFolder(), "libDeskDockServer32.dll");
        if (Platform.is64Bit())
          libFile = new File(Platform.getFolder(), "libDeskDockServer64.dll");
        System.load(libFile.getPath());
      } else {
    	if(Platform.is64Bit())
          System.loadLibrary("libDeskDockServer64");
    	else System.loadLibrary("libDeskDockServer32");
      }
    }
  }

  public native boolean saveMouseInfo();

  public native boolean restoreMouseInfo();

}
