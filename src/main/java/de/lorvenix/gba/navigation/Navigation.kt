/*
 * Two extensions on MainActivity4 turn server data into app state. One maps a ComponentReference
 * to a NavigationItem and picks its fragment class by component type; optional and custom
 * components are found by class name at runtime. The other fetches the app's beacons
 * asynchronously through Retrofit and rebuilds the config stored under Paper book "beacons", key
 * "config". It then posts that config on the app event bus.
 */
package de.lorvenix.gba.navigation

import android.util.Log

import de.tellavio.component.member.UserProfileFragment
import de.lorvenix.R
import de.lorvenix.de.tellavio.api.chat.Tellavio
import de.lorvenix.gba.component.ApplicationFrameFragment
import de.lorvenix.gba.component.ImageNavigationFragment
import de.lorvenix.gba.component.ListFragment
import de.lorvenix.gba.component.PushHistoryFragment
import de.lorvenix.gba.component.RecommendationFragment
import de.lorvenix.gba.component.TextFragment
import de.lorvenix.gba.component.bonusbooklet.BonusBookletFragment2
import de.lorvenix.gba.component.bonuscampaign.BonusCampaignFragment2
import de.lorvenix.gba.component.chat.ChatFragment
import de.lorvenix.gba.component.chat.InteractiveListFragment
import de.lorvenix.gba.component.coupons.CouponFragment
import de.lorvenix.gba.component.fileshare.FileShareFragment
import de.lorvenix.gba.component.gallery.GalleryFragment2
import de.lorvenix.gba.component.itemtracker.GoogleMapsBasedItemTrackerFragment
import de.lorvenix.gba.component.map.MapFragment2
import de.lorvenix.gba.component.ressourceupload.MultiRessourceUploaderFragment
import de.lorvenix.gba.component.settings.SinglePageHelpFragment
import de.lorvenix.gba.component.sportausweis.DSAMainFragment
import de.lorvenix.gba.component.twoshot.TwoShotImageFragment
import de.lorvenix.gba.component.wifi.WifiConnectFragment
import de.lorvenix.gba.component.wikitude.WikitudeARViewerPlaceHolder
import de.lorvenix.portal.dto.Beacon
import de.lorvenix.portal.dto.Beacons
import de.lorvenix.portal.dto.component.ComponentReference
import de.lorvenix.portal.dto.component.ComponentType

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The returned item has no fragment class when the type falls to the else branch or a runtime
 * class lookup fails, so callers get an item either way.
 */
fun MainActivity4.createNavigationItemFromComponentRef(ref: ComponentReference, pos: Int): NavigationItem {
  val defaultIcon = resources.getDrawable(R.drawable.info)
  // The title falls back to the name, so a reference with a null title and name "news" is shown as
  // "news"; componentRefMappings is looked up by that same name.
  val res = NavigationItem(componentRefMappings[ref.name], ref.name, defaultIcon, ref.iconSet, ref.icon, ref.title ?: ref.name, pos)
  res.state = ref.state
  //instanciate FragmentClazz
  when (ref.type) {
    ComponentType.TextImage -> res.setFragmentClazz(TextFragment::class.java)
    ComponentType.List -> res.setFragmentClazz(ListFragment::class.java)
    ComponentType.Gallery -> res.setFragmentClazz(GalleryFragment2::class.java)
    ComponentType.Map -> res.setFragmentClazz(MapFragment2::class.java)
    ComponentType.Recommendation -> res.setFragmentClazz(RecommendationFragment::class.java)
    ComponentType.Coupons -> res.setFragmentClazz(CouponFragment::class.java)
    ComponentType.Help -> res.setFragmentClazz(SinglePageHelpFragment::class.java)
    ComponentType.Booklet -> res.setFragmentClazz(BonusBookletFragment2::class.java)
    ComponentType.ResourceUpload -> res.setFragmentClazz(MultiRessourceUploaderFragment::class.java)
    ComponentType.PushHistory -> res.setFragmentClazz(PushHistoryFragment::class.java)
    ComponentType.BonusCampaign -> res.setFragmentClazz(BonusCampaignFragment2::class.java)
    ComponentType.ImageNavigation -> res.setFragmentClazz(ImageNavigationFragment::class.java)
    ComponentType.InteractiveList -> res.setFragmentClazz(InteractiveListFragment::class.java)
    ComponentType.Chat -> res.setFragmentClazz(ChatFragment::class.java)
    ComponentType.ItemTracker -> res.setFragmentClazz(GoogleMapsBasedItemTrackerFragment::class.java)
    ComponentType.TwoShotImageProvider -> res.setFragmentClazz(TwoShotImageFragment::class.java)
    ComponentType.DSAWS_IDCard -> res.setFragmentClazz(DSAMainFragment::class.java)
    ComponentType.Profile -> res.setFragmentClazz(UserProfileFragment::class.java)
    ComponentType.Application -> res.setFragmentClazz(ApplicationFrameFragment::class.java)
    ComponentType.FileShare -> res.setFragmentClazz(FileShareFragment::class.java)
    ComponentType.BlueCode -> {
      try {
        // Looked up by name so builds without the BlueCode module still work; the entry is then
        // left out (no fragment class).
        res.setFragmentClazz(Class.forName("de.lorvenix.gba.component.bluecode.BlueCodeFragment"))
      } catch (cnf: ClassNotFoundException) {
      }
    }
    // Unlike BlueCode, a missing Wikitude class falls back to a placeholder fragment, so the entry
    // still gets a fragment class.
    ComponentType.Wikitude_AR -> {
      try {
        res.setFragmentClazz(Class.forName("de.lorvenix.gba.component.wikitude.WikitudeARViewerFragment"))
      } catch (cnf: ClassNotFoundException) {
        res.setFragmentClazz(WikitudeARViewerPlaceHolder::class.java)
      }
    }
    ComponentType.WIFIConnect -> res.setFragmentClazz(WifiConnectFragment::class.java)
    ComponentType.Custom -> {
      // The class name is the app package joined to the reference name, e.g. "com.example.app" and
      // "MyComp" give "com.example.app.MyComp".
      val clazzName = "${appContext.packageName}.${ref.name}"
      try {
        res.setFragmentClazz(Class.forName(clazzName))
      } catch (cnf: ClassNotFoundException) {
        // A failed lookup is only logged; the item is still returned without a fragment class.
        Log.e("MainActivity", "could not instanciate custom component '${ref.name}'")
      }
    }
    else -> {}
  }
  return res
}

/*
 * loads the app's beacons, stores them in paper
 * and posts them to the app when there are any
 */
fun MainActivity4.startBeaconMonitoring() {
  Tellavio.getTellavioAPI().loadBeacons(appContext.appId).enqueue(object : Callback<Array<Beacon>> {
    override fun onResponse(call: Call<Array<Beacon>>, response: Response<Array<Beacon>>) {
      // A null body makes the callback return early, leaving the stored config as it was.
      val beacons = response.body()?.asList() ?: return
      // The stored config, or a fresh Beacons when none exists, is cleared and refilled, so
      // afterwards it holds only the beacons from this response.
      val config: Beacons? = Paper.book("beacons").read("config", Beacons())
      config?.map?.clear()
      config?.extId2intIdMap?.clear()
      beacons.forEach {
        // The key is upper-cased UUID, major and minor joined by "/", e.g. "ABCD-01/1/2"; a null
        // field is written into the string as "null".
        config!!.extId2intIdMap.put("${it?.uuid?.toUpperCase()}/${it?.majorVersion}/${it?.minorVersion}", it?.id)
        config.map.put(it?.id, it)
      }
      // The config is written even when the list is empty, which clears earlier stored beacons.
      Paper.book("beacons").write("config", config!!)
      // Listeners are only notified when at least one beacon arrived.
      if (beacons.size > 0) {
        appContext.eventBus.post(config)
      }
    }

    // A failed request is ignored, so the previously stored config stays in use.
    override fun onFailure(call: Call<Array<Beacon>>, t: Throwable) {
    }
  })
}
