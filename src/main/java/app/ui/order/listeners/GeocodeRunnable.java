package app.ui.order.listeners;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import app.delivery.model.DeliveryAddress;
import app.util.Logger;

import java.io.IOException;
import java.util.List;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Looks up coordinates for the typed address; it blocks, so it runs off the UI thread.
 */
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
    OrderAddressActivity addressActivity = this.activity;
    String text = this.addressText;
    Geocoder geocoder = new Geocoder(addressActivity);
    try
    {
      // Only the best single match is requested.
      List<Address> results = geocoder.getFromLocationName(text, 1);
      if ((results != null) && (results.size() > 0))
      {
        Address result = results.get(0);
        if (result != null)
        {
          // The address must be non-null here, or this throws NullPointerException.
          addressActivity.address.latitude = result.getLatitude();
          addressActivity.address.longitude = result.getLongitude();
          DeliveryAddress address = addressActivity.address;
          addressActivity.latitude = address.latitude;
          addressActivity.longitude = address.longitude;
        }
      }
    }
    catch (IOException exception)
    {
      Log.e(OrderAddressActivity.class.getName(), Logger.newBuilder("Unable to geocode location: ").append(exception.toString()).toString(), exception);
      // This IOException catch only shows an error dialog; other exceptions propagate.
      addressActivity.runOnUiThread(new ErrorDialogRunnable(addressActivity, exception));
    }
    // Posted on every path, including success, after any error dialog has been posted.
    addressActivity.runOnUiThread(new GeocodeFailedRunnable(addressActivity));
  }
}
