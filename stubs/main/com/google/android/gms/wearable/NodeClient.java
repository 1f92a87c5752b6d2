// Stand-in for Play services' Wear data layer: node lookups over PairedWatches.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class NodeClient {
    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(new ArrayList<>(PairedWatches.watches));
    }

    /** A connected watch has no companion app of its own here (null: the default one); "" for an unknown node. */
    public Task<String> getCompanionPackageForNode(String nodeId) {
        return Tasks.forResult(PairedWatches.find(nodeId) != null ? null : "");
    }
}
