/*
 * Stand-in for the Mapbox Android SDK 9.x GeoJsonSource (the real SDK cannot be had here). The
 * GeoJSON types are the real com.mapbox.geojson library.
 */
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A source holding GeoJSON features, replaced as a whole by each setGeoJson. */
public class GeoJsonSource extends Source {
    private volatile List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        List<Feature> list = featureCollection == null ? null : featureCollection.features();
        features = list == null ? Collections.<Feature>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(list));
    }

    public void setGeoJson(Feature feature) {
        features = Collections.singletonList(feature);
    }

    /**
     * Stand-in only (not in the real SDK): the features held now, which the stand-in renderer
     * reads for {@code MapboxMap.queryRenderedFeatures}.
     */
    public List<Feature> getFeatures() {
        return features;
    }
}
