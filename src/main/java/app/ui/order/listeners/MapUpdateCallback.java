package app.ui.order.listeners;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import app.delivery.model.DeliveryAddress;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Camera callback that records the map centre and toggles the "other" view.
 */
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
    OrderAddressActivity addressActivity = this.activity;
    addressActivity.latitude = addressActivity.map.getCameraPosition().target.getLatitude();
    addressActivity.longitude = addressActivity.map.getCameraPosition().target.getLongitude();
    View otherView = addressActivity.findViewById(R.id.other);
    DeliveryAddress address = addressActivity.address;
    int visibility;
    // Shown only when a known address exists and the camera moved away from it (compared to 4 decimals)
    if (address != null)
    {
      double addressLatitude = address.latitude;
      // A 0,0 address counts as unset. Flooring at 4 decimals means moving from 12.34561 to
      // 12.34569 is no change, while 12.3456 to 12.3457 is.
      if (((addressLatitude != 0.0D) || (address.longitude != 0.0D)) && ((Math.floor(addressLatitude * 10000.0D) != Math.floor(addressActivity.latitude * 10000.0D)) || (Math.floor(addressActivity.address.longitude * 10000.0D) != Math.floor(addressActivity.longitude * 10000.0D)))) {
        visibility = 0;
      } else {
        visibility = 8;
      }
    }
    else
    {
      visibility = 8;
    }
    otherView.setVisibility(visibility);
  }
}
