package cn.welnetor.jraf.impl;

import java.util.logging.Level;

/**
 * A logging {@link Level} with a custom name and value.
 */
 final class CustomLogLevel extends Level {
  

  CustomLogLevel(String name,int level) {
    super(name,level);
  }

}
