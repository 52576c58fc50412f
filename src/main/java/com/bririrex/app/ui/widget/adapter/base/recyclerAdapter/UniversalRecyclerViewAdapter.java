/*
 * Drives a RecyclerView from IRecycleViewDisplayItem rows. getItemViewType reads each row's
 * controller class from the generic interface the row class declares, and numbers the classes in
 * the order they are first met. onCreateViewHolder builds the class for a number through its
 * no-argument constructor and inflates its view, and onBindViewHolder hands that controller back
 * to the row's onShow. controllerTypes is the state these calls share, so a view type number has
 * meaning only after getItemViewType has assigned it.
 */
package com.bririrex.app.ui.widget.adapter.base.recyclerAdapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows IRecycleViewDisplayItem rows; the view type of a row is the controller class named by the
 * item's first type argument, made by reflection.
 */
public class UniversalRecyclerViewAdapter extends RecyclerView.Adapter<UniversalRecyclerViewAdapter.ControllerHolder> {
    private final Context mContext;
    /**
     * Holds its own copy of the rows given to setList, so later changes to the caller's list are
     * not seen until setList runs again.
     */
    private final List<IRecycleViewDisplayItem> items = new ArrayList<>();
    /**
     * The position in this list is the view type number; entries are only appended, so numbers
     * stay stable for the adapter's life.
     */
    private final List<Class<? extends AbsRecyclerViewHolderController>> controllerTypes = new ArrayList<>();

    public UniversalRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<IRecycleViewDisplayItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends AbsRecyclerViewHolderController> controllerClassOf(Class<?> itemClass) {
        // Walks up the superclass chain so that a row can inherit the interface declaration from a
        // parent class; only interfaces declared directly on each class are checked.
        for (Class<?> c = itemClass; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == IRecycleViewDisplayItem.class) {
                    // The first type argument must be a plain class; a type variable there makes
                    // this cast throw ClassCastException.
                    return (Class<? extends AbsRecyclerViewHolderController>) ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        // Reached when no class in the chain declares the parameterized interface, for example a
        // raw implementation.
        throw new IllegalArgumentException("no controller type for " + itemClass);
    }

    @Override
    public int getItemViewType(int position) {
        Class<? extends AbsRecyclerViewHolderController> c = controllerClassOf(items.get(position).getClass());
        // Rows whose controllers are A, B, A get the types 0, 1, 0.
        int type = controllerTypes.indexOf(c);
        if (type < 0) {
            controllerTypes.add(c);
            type = controllerTypes.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public ControllerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AbsRecyclerViewHolderController controller;
        try {
            // Needs an accessible no-argument constructor; any reflection failure is rethrown
            // unchecked when the row is created.
            controller = controllerTypes.get(viewType).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Must run before the holder is built, because ControllerHolder passes getItemView to the
        // ViewHolder constructor, which rejects a null view.
        controller.createItemView(mContext, parent);
        return new ControllerHolder(controller);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull ControllerHolder holder, int position) {
        items.get(position).onShow(mContext, holder.controller, position, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ControllerHolder extends RecyclerView.ViewHolder {
        final AbsRecyclerViewHolderController controller;

        ControllerHolder(AbsRecyclerViewHolderController controller) {
            super(controller.getItemView());
            this.controller = controller;
        }
    }
}
