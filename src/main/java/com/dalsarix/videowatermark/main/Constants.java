package com.dalsarix.videowatermark.main;

/** common.AppResources under the name FragmentDefault calls (Constants.getAnimUp ...). */
public class Constants extends common.AppResources {
}
