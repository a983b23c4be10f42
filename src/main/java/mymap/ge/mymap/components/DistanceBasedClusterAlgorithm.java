package mymap.ge.mymap.components;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * Groups items that lie within a fixed screen distance of each other at the current zoom. The
 * grouping is maps-utils' own distance-based algorithm.
 */
public class DistanceBasedClusterAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
