package com.garrelor.iptv.android.epg.domain;

/**
 * A channel of the guide, as the service sends it: its name and logo. The stream url is looked up
 * locally by name. Channels are equal by name, so the events of one channel group together.
 */
public class EPGChannel {

  private String name;
  private String imageURL;
  private String url;

  public EPGChannel(String name, String imageURL) {
    this.name = name;
    this.imageURL = imageURL;
  }

  public String getName() {
    return name;
  }

  public String getImageURL() {
    return imageURL;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EPGChannel && (name == null ? ((EPGChannel) o).name == null : name.equals(((EPGChannel) o).name));
  }

  @Override
  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }
}
