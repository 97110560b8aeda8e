/*
 * Builds the default view configuration for ZReloadFragment screens, setting only the loading
 * drawable to the shared ic_loading resource.
 */
package com.torretro.boss.utils;

import com.torretro.boss.R;
import com.drasalin.fragment.ZReloadFragment;

public class FragmentUtil {
    
    
    public static ZReloadFragment.ViewConfig createDefaultViewConfig(){
        ZReloadFragment.ViewConfig viewconfig  = new ZReloadFragment.ViewConfig();
        viewconfig.mLoadDrawable = R.drawable.ic_loading;
        return viewconfig ;
    }
}
