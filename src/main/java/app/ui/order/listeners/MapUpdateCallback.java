/*
 * Tracks the map camera as it moves: copies its target into the activity's latitude and longitude,
 * then shows the R.id.other view only while the centre differs from the stored address.
 */
package app.ui.order.listeners;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.delivery.model.DeliveryAddress;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

public final class MapUpdateCallback
  implements MapboxMap.OnCameraMoveListener
{
  public final OrderAddressActivity activity;
  
  public MapUpdateCallback(OrderAddressActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCameraMove()
  {
    // Updated on every camera move, so these fields always hold the current map centre.
    activity.latitude = activity.map.getCameraPosition().target.getLatitude();
    activity.longitude = activity.map.getCameraPosition().target.getLongitude();
    View otherView = activity.findViewById(R.id.other);
    DeliveryAddress address = activity.address;
    int visibility;
    // Shown only when a known address exists and the camera moved away from it (compared to 4 decimals)
    if (address != null)
    {
      double addressLatitude = address.latitude;
      // An address at exactly 0, 0 counts as unset. Coordinates are floored at 4 decimals:
      // 45.12341 and 45.12349 both give 451234, so that move keeps the view hidden, while 45.12361
      // gives 451236 and shows it.
      if (((addressLatitude != 0.0D) || (address.longitude != 0.0D)) && ((Math.floor(addressLatitude * 10000.0D) != Math.floor(activity.latitude * 10000.0D)) || (Math.floor(activity.address.longitude * 10000.0D) != Math.floor(activity.longitude * 10000.0D)))) {
        visibility = View.VISIBLE;
      } else {
        visibility = View.GONE;
      }
    }
    else
    {
      visibility = View.GONE;
    }
    otherView.setVisibility(visibility);
  }
}
