// Stand-in for SwipeBackLayout (swipe-to-close activity layout), which no registry serves: the app
// only declares a field of this type, so the class is empty.
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {
}
