/*
 * Holds one Bluetooth RemoteDevice, passed to the constructor, in a public field.
 */
import javax.bluetooth.RemoteDevice;

public final class DiscoveredDevice
{
  public RemoteDevice device = null;

  public DiscoveredDevice(final RemoteDevice remoteDevice)
  {
    device = remoteDevice;
  }
}
