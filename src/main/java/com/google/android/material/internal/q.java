/*
 * Helpers for views and window insets. a and b attach a listener that, on each dispatch, starts
 * from the padding captured when b was called, adds the selected system insets and applies the
 * result, and j makes sure a dispatch is requested. The padding snapshot lives in e_2, and d_2 is
 * the callback shape that receives it. The remaining static methods find a view's content root,
 * sum ancestor elevation, convert dp values to pixels and map tint mode integers to PorterDuff
 * modes.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import d.h.o.c0;
import d.h.o.u;

public class q {

   // Adds the system window insets to the padding on the sides enabled in the view's attributes.
   public static void a(
           View view,
           AttributeSet attrs,
           int defaultPaddingStyleAttr,
           int defaultPaddingStyleResource,
           q.d_2 listener
   ) {
      // Attributes are resolved with the supplied default style attribute and resource, and the
      // array is recycled before the listener is built, so only the three captured booleans
      // outlive this call.
      TypedArray a = view.getContext()
              .obtainStyledAttributes(attrs, e.c.a.b.l.Insets, defaultPaddingStyleAttr, defaultPaddingStyleResource);
      final boolean paddingBottom = a.getBoolean(e.c.a.b.l.Insets_paddingBottomSystemWindowInsets, false);
      final boolean paddingLeft = a.getBoolean(e.c.a.b.l.Insets_paddingLeftSystemWindowInsets, false);
      final boolean paddingRight = a.getBoolean(e.c.a.b.l.Insets_paddingRightSystemWindowInsets, false);
      a.recycle();
      b(
              view,
              new q.d_2() {
                 @Override
                 public c0 a(View view, c0 insets, q.e_2 initialPadding) {
                    if (paddingBottom) {
                       initialPadding.d_4 += insets.e();
                    }

                    boolean isRtl = q.h(view);
                    // Left and right are physical sides, while the snapshot holds start and end
                    // values in its constructor order. When h reports the view as mirrored, the
                    // left inset therefore goes into the end field c and the right inset into the
                    // start field a.
                    if (paddingLeft) {
                       if (isRtl) {
                          initialPadding.c += insets.f();
                       } else {
                          initialPadding.a += insets.f();
                       }
                    }

                    if (paddingRight) {
                       if (isRtl) {
                          initialPadding.a += insets.g();
                       } else {
                          initialPadding.c += insets.g();
                       }
                    }

                    // Padding is applied before the optional listener runs, so a listener sees the
                    // view already padded and may adjust the same copy further. With no listener,
                    // the insets are returned unchanged.
                    initialPadding.a(view);
                    return listener != null ? listener.a(view, insets, initialPadding) : insets;
                 }
              }
      );
   }

   // Each dispatch gets its own copy of the padding the view had when the listener was set.
   public static void b(View view, q.d_2 listener) {
      // The snapshot is taken once, when b is called, so padding changed elsewhere later does not
      // become the base for future dispatches.
      final q.e_2 initialPadding = new q.e_2(
              u.E(view), view.getPaddingTop(), u.D(view), view.getPaddingBottom()
      );
      u.y0(
              view,
              new d.h.o.q() {
                 @Override
                 public c0 a(View view, c0 insets) {
                    // Passing a copy keeps the snapshot unchanged. With a stored start of 8 and an
                    // inset of 24, every dispatch yields 32, whereas mutating the shared object
                    // would give 56 on the second dispatch.
                    return listener.a(view, insets, new q.e_2(initialPadding));
                 }
              }
      );
      // Setting the listener alone delivers nothing, so j requests a dispatch now or after attach.
      j(view);
   }

   /**
    * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is scaled by display density: at density
    * 2.0, 16 gives 32.0.
    */
   public static float c(Context context, int dp) {
      return TypedValue.applyDimension(1, (float)dp, context.getResources().getDisplayMetrics());
   }

   /**
    * Returns the android.R.id.content view under the root if there is one. Otherwise it falls back
    * to the root itself, but only when the root differs from the view and is a ViewGroup. It
    * returns null for a null view or when the view is its own root.
    */
   public static ViewGroup d(View view) {
      if (view == null) {
         return null;
      } else {
         View rootView = view.getRootView();
         ViewGroup contentView = (ViewGroup)rootView.findViewById(android.R.id.content);
         if (contentView != null) {
            return contentView;
         } else if (rootView != view) {
            return rootView instanceof ViewGroup ? (ViewGroup)rootView : null;
         } else {
            return null;
         }
      }
   }

   /**
    * Null-tolerant: a view with no resolvable content root passes null to f, which returns null.
    */
   public static p e(View view) {
      return f(d(view));
   }

   /**
    * Chooses between o and n by API level 18, and returns null for a null view.
    */
   public static p f(View view) {
      if (view == null) {
         return null;
      } else {
         return Build.VERSION.SDK_INT >= 18
                 ? new o(view)
                 : n.c(view);
      }
   }

   /**
    * Walks parents only while they are View instances, so the view's own value is excluded and the
    * loop stops at a non-View parent or null. A view with no parent yields 0.
    */
   public static float g(View view) {
      float elevationSum = 0.0F;

      ViewParent viewParent;
      for (viewParent = view.getParent(); viewParent instanceof View; viewParent = viewParent.getParent()) {
         elevationSum += u.u((View)viewParent);
      }

      return elevationSum;
   }

   /**
    * True only when u.z returns exactly 1. The inset listener in a uses this to swap the left and
    * right sides.
    */
   public static boolean h(View view) {
      return u.z(view) == 1;
   }

   // Maps a tint mode attribute value to a PorterDuff mode.
   public static PorterDuff.Mode i(int mode, PorterDuff.Mode defaultPorterDuffMode) {
      switch(mode) {
         case 3:
            return PorterDuff.Mode.SRC_OVER;
         case 5:
            return PorterDuff.Mode.SRC_IN;
         case 9:
            return PorterDuff.Mode.SRC_ATOP;
         case 14:
            return PorterDuff.Mode.MULTIPLY;
         case 15:
            return PorterDuff.Mode.SCREEN;
         case 16:
            return PorterDuff.Mode.ADD;
         default:
            return defaultPorterDuffMode;
      }
   }

   // Requests insets now if the view is attached, otherwise once it gets attached.
   public static void j(View view) {
      if (u.O(view)) {
         u.h0(view);
      } else {
         view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
               // The listener removes itself before requesting, so it fires on the first attach
               // only, even if the view is detached and reattached later.
               v.removeOnAttachStateChangeListener(this);
               u.h0(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
         });
      }
   }

   /**
    * Receives the view, the incoming insets and a mutable padding copy it may change; its return
    * value becomes the result of the dispatch.
    */
   public interface d_2 {
      c0 a(View view, c0 insets, q.e_2 initialPadding);
   }

   /**
    * Mutable padding holder whose four fields follow the constructor order start, top, end,
    * bottom. a(View) writes them back through u.z0, and the copy constructor gives each dispatch
    * an independent instance.
    */
   public static class e_2 {
      public int a;
      public int b;
      public int c;
      public int d_4;

      public e_2(int start, int top, int end, int bottom) {
         this.a = start;
         this.b = top;
         this.c = end;
         this.d_4 = bottom;
      }

      public void a(View view) {
          u.z0(view, a, b, c, d_4);
      }

      public e_2(q.e_2 other) {
         this.a = other.a;
         this.b = other.b;
         this.c = other.c;
         this.d_4 = other.d_4;
      }
   }
}
