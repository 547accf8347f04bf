// Stand-in for DBFlow's BaseModel: a table model that stores itself through its ModelAdapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    /** Stores this model as a new row; see ModelAdapter.insert. */
    @SuppressWarnings("unchecked")
    public long insert() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass()).insert(this);
    }
}
