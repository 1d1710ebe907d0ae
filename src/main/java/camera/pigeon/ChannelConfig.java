package camera.pigeon;

import H5.Messenger;

/** Holds a messenger and a channel suffix: empty, or the given name prefixed with a dot. */
public final class ChannelConfig {
  public final String suffix;
  public final Messenger messenger;

  public ChannelConfig(Messenger messenger, String name) {
    String suffixValue = "";
    this.messenger = messenger;
    // For the name "front" the suffix is ".front". A null name throws NullPointerException.
    if (!name.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      sb.append(".");
      sb.append(name);
      suffixValue = sb.toString();
    }
    this.suffix = suffixValue;
  }
}
