/*
 * Geocodes the typed address text with the platform Geocoder, asking for at most one match, and on
 * success writes its coordinates into both the activity's DeliveryAddress and its latitude and
 * longitude fields. I/O errors are logged and reported through ErrorDialogRunnable.
 * getFromLocationName blocks, so run belongs on a background thread; UI follow-up is posted with
 * runOnUiThread.
 */
package app.ui.order.listeners;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import app.delivery.model.DeliveryAddress;
import app.util.Logger;

import java.io.IOException;
import java.util.List;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

public final class GeocodeRunnable
  implements Runnable
{
  public final OrderAddressActivity activity;
  public final String addressText;
  
  public GeocodeRunnable(OrderAddressActivity activity, String addressText)
  {
    this.activity = activity;
    this.addressText = addressText;
  }
  
  @Override
  public final void run()
  {
    Geocoder geocoder = new Geocoder(activity);
    try
    {
      List<Address> results = geocoder.getFromLocationName(addressText, 1);
      // A null or empty result list leaves all coordinates unchanged.
      if ((results != null) && (results.size() > 0))
      {
        Address result = results.get(0);
        if (result != null)
        {
          // Requires activity.address to be non-null; afterwards the address and the activity
          // fields hold the same coordinates.
          activity.address.latitude = result.getLatitude();
          activity.address.longitude = result.getLongitude();
          DeliveryAddress address = activity.address;
          activity.latitude = address.latitude;
          activity.longitude = address.longitude;
        }
      }
    }
    catch (IOException exception)
    {
      Log.e(OrderAddressActivity.class.getName(), Logger.newBuilder("Unable to geocode location: ").append(exception.toString()).toString(), exception);
      activity.runOnUiThread(new ErrorDialogRunnable(activity, exception));
    }
    // Posted after every run, success or failure, so GeocodeFailedRunnable also follows
    // ErrorDialogRunnable and a successful lookup.
    activity.runOnUiThread(new GeocodeFailedRunnable(activity));
  }
}
