// Stand-in for libVLC's media type (see Media): what a player is given to play.
package org.videolan.libvlc.interfaces;

public interface IMedia {
}
