/*
 * Carries a View and a Map across a Parcel as binder handles. The constructor unwraps each IBinder
 * into its object, and writeToParcel wraps them again and writes them as fields 1 and 2 inside a
 * header-delimited block.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Map;

public final class ViewMapParcel extends ParcelableBase {
   public static final Parcelable.Creator<ViewMapParcel> CREATOR = new ViewMapParcelCreator();
   public final View view;
   public final Map map;

   public ViewMapParcel(IBinder viewBinder, IBinder mapBinder) {
      this.view = (View)BinderWrapper.unwrap(ObjectHandle.Stub.asInterface(viewBinder));
      this.map = (Map)BinderWrapper.unwrap(ObjectHandle.Stub.asInterface(mapBinder));
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      int header = ParcelWriter.beginHeader(parcel);
      ParcelWriter.writeBinder(parcel, 1, BinderWrapper.wrap(this.view).asBinder(), false);
      ParcelWriter.writeBinder(parcel, 2, BinderWrapper.wrap(this.map).asBinder(), false);
      // Completes the block opened by beginHeader, using the position it returned.
      ParcelWriter.finishHeader(parcel, header);
   }
}
