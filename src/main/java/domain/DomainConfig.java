/*
 * Stores two URL pools as JSON string lists in the "domain_config" shared preferences and loads
 * them through Gson. API domains and web URLs are kept under separate keys. When nothing is
 * stored, the built-in defaults are used, but only the API defaults are written back.
 * saveApiDomains() merges new entries ahead of the current ones and caps the list at 20. The
 * no-arg instance leaves every field null, and its dispatch methods read prefs and jsonConverter
 * as the type-0 and type-1 scroll parents, domains as the scrolling NestedScrollView, and webUrls
 * as a reusable int[2]. With nestedEnabled false, or the matching parent null, each dispatch
 * returns false without calling a parent.
 */
package domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import com.google.gson.Gson;

import nested.ScrollParent;
import nested.ScrollParentConsumed;

// Keeps the API domain and web URL pools in shared preferences. The same fields also
// back nested scroll dispatch for a NestedScrollView when built with the no-arg constructor.
public final class DomainConfig {

    /**
     * SharedPreferences in the config role; in the scroll role, the parent for scroll type 0.
     */
    public Object prefs;
    public Object domains;
    public Object webUrls;
    public boolean nestedEnabled;
    /**
     * Gson in the config role; in the scroll role, the parent for scroll type 1.
     */
    public Object jsonConverter;

    public DomainConfig(Context context, List defaultApiDomains, List defaultWebUrls) {
        // Set before loading because saveApiDomains() merges with this field, and it must not be
        // null when defaults are saved.
        this.domains = new ArrayList<String>();
        this.webUrls = new ArrayList<String>();
        this.nestedEnabled = false;
        this.prefs = context.getSharedPreferences("domain_config", 0);
        this.jsonConverter = new Gson();
        if (defaultApiDomains == null) defaultApiDomains = new ArrayList<String>();
        if (defaultWebUrls == null) defaultWebUrls = new ArrayList<String>();

        List domains = loadDomains("api_domains");
        // An empty or unreadable stored list counts as absent. The defaults are merged,
        // deduplicated, capped at 20 and persisted, and the field then holds a copy of the
        // defaults as given.
        if (domains.isEmpty()) {
            this.saveApiDomains(defaultApiDomains);
            domains = new ArrayList(defaultApiDomains);
        }

        this.domains = domains;

        List webDomains = loadDomains("web_urls");
        if (webDomains.isEmpty()) {
            // Web URL defaults are used in memory only and are not written to preferences here.
            webDomains = new ArrayList(defaultWebUrls);
        }

        this.webUrls = webDomains;

    }

    /**
     * Only the type-0 parent receives pre-fling. A parent built without onNestedPreFling throws
     * AbstractMethodError, which is logged and reported as not consumed.
     */
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (this.nestedEnabled) {
            ViewParent viewParent = getNestedScrollParent(0);
            if (viewParent != null) {
                View view = (NestedScrollView) this.domains;
                try {
                    return viewParent.onNestedPreFling(view, velocityX, velocityY);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedPreFling", e);
                }
            }
        }
        return false;
    }

    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        NestedScrollView mView;
        ViewParent viewParent;
        int startX;
        int startY;
        int[] tempConsumed;
        if (this.nestedEnabled && (viewParent = getNestedScrollParent(type)) != null) {
            // A zero delta skips the parent, clears any window offset and reports nothing
            // consumed.
            if (dx == 0 && dy == 0) {
                if (offsetInWindow != null) {
                    offsetInWindow[0] = 0;
                    offsetInWindow[1] = 0;
                }
                return false;
            }
            mView = (NestedScrollView) this.domains;
            if (offsetInWindow != null) {
                // Window position is read before and after the parent acts, so offsetInWindow ends
                // up holding how far the view moved; a view at y=300 that ends at y=280 gives
                // offsetInWindow[1] = -20.
                mView.getLocationInWindow(offsetInWindow);
                startX = offsetInWindow[0];
                startY = offsetInWindow[1];
            } else {
                startX = 0;
                startY = 0;
            }
            if (consumed == null) {
                // With no caller array, the int[2] kept in webUrls is reused to avoid allocating
                // on every scroll event.
                if ((tempConsumed = (int[]) this.webUrls) == null) {
                    tempConsumed = new int[2];
                    this.webUrls = tempConsumed;
                }
                consumed = tempConsumed;
            }
            consumed[0] = 0;
            consumed[1] = 0;
            // A ScrollParent gets every type. A plain ViewParent is called only for type 0, since
            // its framework method has no type argument.
            if (viewParent instanceof ScrollParent) {
                ((ScrollParent) viewParent).handlePreScroll(dx, dy, consumed, type);
            } else if (type == 0) {
                try {
                    viewParent.onNestedPreScroll(mView, dx, dy, consumed);
                } catch (AbstractMethodError e) {
                    Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedPreScroll", e);
                }
            }
            if (offsetInWindow != null) {
                mView.getLocationInWindow(offsetInWindow);
                offsetInWindow[0] = offsetInWindow[0] - startX;
                offsetInWindow[1] = offsetInWindow[1] - startY;
            }
            // True when the parent took any part of the scroll on either axis.
            return consumed[0] != 0 || consumed[1] != 0;
        }
        return false;
    }

    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        ViewParent viewParent;
        if (this.nestedEnabled && (viewParent = getNestedScrollParent(type)) != null) {
            // All-zero deltas clear any offset and return false without calling the parent.
            if (dxConsumed == 0 && dyConsumed == 0 && dxUnconsumed == 0 && dyUnconsumed == 0) {
                if (offsetInWindow != null) {
                    offsetInWindow[0] = 0;
                    offsetInWindow[1] = 0;
                }
            } else {
                View mView = (NestedScrollView) this.domains;
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    mView.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }
                // Only the scratch array is zeroed. A caller-supplied array keeps its values and
                // is added to.
                if (consumed == null) {
                    int[] tempConsumed = (int[]) this.webUrls;
                    if (tempConsumed == null) {
                        tempConsumed = new int[2];
                        this.webUrls = tempConsumed;
                    }
                    tempConsumed[0] = 0;
                    tempConsumed[1] = 0;
                    consumed = tempConsumed;
                }
                if (viewParent instanceof ScrollParentConsumed) {
                    ((ScrollParentConsumed) viewParent).handleScrollConsumed(mView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
                } else {
                    // A parent without consumed reporting is treated as taking all leftover
                    // distance; for example, dyUnconsumed 15 adds 15 to consumed[1].
                    consumed[0] = consumed[0] + dxUnconsumed;
                    consumed[1] = consumed[1] + dyUnconsumed;
                    if (viewParent instanceof ScrollParent) {
                        ((ScrollParent) viewParent).handleScroll(mView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
                    } else if (type == 0) {
                        try {
                            viewParent.onNestedScroll(mView, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                        } catch (AbstractMethodError e) {
                            Log.e("ViewParentCompat", "ViewParent " + viewParent + " does not implement interface method onNestedScroll", e);
                        }
                    }
                }
                if (offsetInWindow != null) {
                    mView.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] = offsetInWindow[0] - startX;
                    offsetInWindow[1] = offsetInWindow[1] - startY;
                }
                // Returns true whenever a parent was called, even if it took nothing.
                return true;
            }
        }
        return false;
    }

    /**
     * Any type other than 0 or 1 yields null, so the dispatch methods return false.
     */
    public final ViewParent getNestedScrollParent(int type) {
        switch (type) {
            case 0:
                return (ViewParent) this.prefs;
            case 1:
                return (ViewParent) this.jsonConverter;
        }
        return null;
    }

    public final List loadDomains(String key) {
        // A missing key reads as an empty string and gives an empty list without calling Gson.
        String domainsJson = ((SharedPreferences) prefs).getString(key, "");
        if (domainsJson.isEmpty()) return new ArrayList<>();
        try {
            Type listType = new DomainListType().getType();
            return (List) ((Gson) jsonConverter).fromJson(domainsJson, listType);
        } catch (Exception e) {
            Log.e("DomainManager", "loadDomains: " + domainsJson);
            Log.e("DomainManager", "Failed to load domains from preferences", e);
            return new ArrayList<>();
        }
    }

    public final void saveApiDomains(List domains) {
        // Null or empty input changes nothing and writes nothing.
        if (domains == null || domains.isEmpty()) return;
        // The insertion-ordered set puts new entries first and drops later duplicates; for
        // example, new [b, c] over current [a, b] gives [b, c, a].
        LinkedHashSet<String> mergedDomains = new LinkedHashSet<>();
        mergedDomains.addAll(domains);
        mergedDomains.addAll((List<String>) this.domains);
        this.domains = new ArrayList(mergedDomains);
        // Only the first 20 are kept, so the oldest current entries are the ones dropped.
        if (((List<String>) this.domains).size() > 20)
            this.domains = ((List<String>) this.domains).subList(0, 20);
        saveDomains("api_domains", (List<String>) this.domains);
        Log.d("DomainManager", "Saved API domains: new=" + domains.size() + ", merged=" + ((List<String>) this.domains).size());
    }

    public final void saveDomains(String key, List list) {
        try {
            // The write uses apply(), so it is asynchronous. A serialization error is logged and
            // nothing is stored.
            String domainsJson = ((Gson) jsonConverter).toJson(list);
            ((SharedPreferences) this.prefs).edit().putString(key, domainsJson).apply();
        } catch (Exception e) {
            Log.e("DomainManager", "Failed to save domains to preferences", e);
        }
    }

    /**
     * All fields stay null and nestedEnabled false, so every dispatch returns false until the
     * fields are assigned.
     */
    public DomainConfig() {
    }
}
