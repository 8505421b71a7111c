// Stand-in for org.urbanstew's SoundCloud API (served by no registry): only a field's type here.
package org.urbanstew.soundcloudapi;

public class SoundCloudAPI {
}
