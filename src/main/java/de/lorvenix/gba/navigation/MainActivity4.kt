/*
 * Hosts the app's main screen: it builds a side drawer from the project specification's components
 * and swaps the chosen component's fragment into the content frame. Colors come from the
 * specification, with fallbacks to the app color, and are read when drawer items are created. Most
 * work runs through the application's event bus, which is registered in onCreate and unregistered
 * in onDestroy; handlers take an event type as parameter, and their names tell whether they run on
 * the main or a background thread. Drawer identifiers double as indexes into navigationItems, and
 * badge counts live in a shared companion map. Paper books persist selection, login requests,
 * icons and flags across starts.
 */
package de.lorvenix.gba.navigation

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.GeolocationPermissions
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.zxing.integration.android.IntentIntegrator
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.BadgeStyle
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.holder.StringHolder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.theartofdev.edmodo.cropper.CropImage

import de.tellavio.ActivateAdminModeEvent
import de.tellavio.RefreshJWTTokenRequest
import de.tellavio.UpdateBadgeCountRequest
import de.tellavio.UpdateBatchIconsEvent
import de.tellavio.api.TellavioGraphQLAPI
import de.tellavio.api.graphql.GetBadgesQuery
import de.tellavio.webview.TellavioWebViewBridge
import de.tellavio.webview.WebViewJavascriptInterface
import de.lorvenix.R
import de.lorvenix.de.tellavio.api.chat.Tellavio
import de.lorvenix.gba.GbaApplication
import de.lorvenix.gba.IGbaFragment
import de.lorvenix.gba.activities.ListDetailActivity
import de.lorvenix.gba.component.GbaMainActivity
import de.lorvenix.gba.component.SplashScreen
import de.lorvenix.gba.component.WebViewContainer
import de.lorvenix.gba.component.itemtracker.GoogleMapsBasedItemTrackerFragment
import de.lorvenix.gba.component.loaders.ComponentActivator
import de.lorvenix.gba.event.LoadComponentEvent
import de.lorvenix.gba.event.LoadModuleIconsEvent
import de.lorvenix.gba.event.LocationUpdateEvent
import de.lorvenix.gba.event.LoginConfirmation
import de.lorvenix.gba.event.LoginConfirmationRequest
import de.lorvenix.gba.event.NavigationItemSelectedEvent
import de.lorvenix.gba.event.ProposeReviewEvent
import de.lorvenix.gba.event.RequestLocationEvent
import de.lorvenix.gba.event.ResumeEvent
import de.lorvenix.gba.event.SelectComponentEvent
import de.lorvenix.gba.event.StopLocationTrackingEvent
import de.lorvenix.gba.event.UpdateModuleIconsEvent
import de.lorvenix.gba.event.WifiStateAccessGrantedEvent
import de.lorvenix.gba.push.PushCommand
import de.lorvenix.gba.utils.CameraHelper
import de.lorvenix.gba.utils.OpenListDetailEvent
import de.lorvenix.gba.utils.ShowIntermediateProgressEvent
import de.lorvenix.gba.utils.SpecialUrlHandler
import de.lorvenix.gba.utils.StringUtils
import de.lorvenix.portal.dto.Barcodes
import de.lorvenix.portal.dto.Beacon
import de.lorvenix.portal.dto.DeviceInfo
import de.lorvenix.portal.dto.DeviceJWTToken
import de.lorvenix.portal.dto.ProjectSpecification
import de.lorvenix.portal.dto.PushNotification
import de.lorvenix.portal.dto.S3ObjectListing
import de.lorvenix.portal.dto.component.ComponentReference
import de.lorvenix.portal.dto.component.ComponentType
import de.lorvenix.portal.dto.component.ListComponent

import io.paperdb.Paper

import java.io.InputStream
import java.net.URL
import java.util.HashMap

import org.apache.commons.io.IOUtils
import org.matomo.sdk.extra.TrackHelper

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as the fragment back stack listener, which keeps the toolbar title in line with the
 * top entry.
 */
class MainActivity4 : AppCompatActivity(), FragmentManager.OnBackStackChangedListener, GbaMainActivity {

	/**
	 * Drawer item that remembers its component ref, so the badge handlers can match drawer items
	 * against badge keys, which are component refs.
	 */
	data class GbaPrimaryDrawerItem(val componentRef :String) : PrimaryDrawerItem()

	lateinit var mySpec: ProjectSpecification
	lateinit var deviceInfo: DeviceInfo
	lateinit var appContext :GbaApplication
	/**
	 * Set by onEvent(IGbaFragment) and consulted by onBackPressed, so a web view fragment can
	 * consume the back press first.
	 */
	var activeFragment :IGbaFragment? = null
	/**
	 * Filled from a "componentId" extra in onActivityResult, posted as a SelectComponentEvent in
	 * onResume, and cleared by that event's handler, so a returned selection is applied once.
	 */
	var selectComponentIdOnResume :String? = null
	/**
	 * These four colors default to white, are overwritten from the specification in onCreate, and
	 * are only read when adjustMenuVisibility builds drawer items, so they must be set before
	 * setupNavigationDrawer runs.
	 */
	var itemIconColor = Color.WHITE
	var itemTextColor = Color.WHITE
	var aos_selectedItemColor = Color.WHITE
	var aos_selectedItemBackgroundColor = Color.WHITE

	/**
	 * Maps a component name to its ref, or to the name itself when the component has no ref.
	 */
	var componentRefMappings: MutableMap<String,String> = HashMap<String,String>()
	/**
	 * Only items with a fragment class are added. Each item's position equals its index here,
	 * because the drawer click listener and the icon handler use the drawer identifier, which is
	 * the position, as an index.
	 */
	var navigationItems = mutableListOf<NavigationItem>()
	companion object {
		// Both are stored when a web view's geolocation prompt arrives. Once assigned, a lateinit
		// property stays initialized for the rest of the process, so locationPromptStored cannot
		// turn false again.
		lateinit var activeLocationPermissionsCallback: GeolocationPermissions.Callback
		lateinit var activeLocationOrigin :String
		val locationPromptStored get() = ::activeLocationPermissionsCallback.isInitialized
		// Keyed by component ref, plus the special key "totalCount". It is written on the GraphQL
		// callback and read by main-thread handlers; being in the companion, it outlives a single
		// activity instance.
		var badges = mutableMapOf<String,Int>()
	}
	/**
	 * Non-null only while the spinner dialog is shown; ShowIntermediateProgressEvent toggles it.
	 */
	var intermediateProgress: ProgressDialog? = null
	var fullscreenContainer: FrameLayout? = null
	lateinit var drawer: Drawer
	var cameraHelper: CameraHelper? = null
	val googleApiClient: GoogleApiClient? = null
	/**
	 * Time in epoch milliseconds of the last badge fetch. It drives the five-second throttle in
	 * onEventBackgroundThread(UpdateBadgeCountRequest).
	 */
	var lastBadgeCountUpdate: Long = 0
	val pendingLocationTrackingIntent: PendingIntent? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Both extras are required. The !! throws when the intent carries no extras, and the cast
		// throws when a value has another type.
		mySpec = intent.extras!!["projectSpec"] as ProjectSpecification
		deviceInfo = intent.extras!!["deviceConfig"] as DeviceInfo
		appContext = applicationContext as GbaApplication

		val colorOfApp = android.graphics.Color.rgb(mySpec.appColor.r, mySpec.appColor.g, mySpec.appColor.b)
		appContext.setAppColor(colorOfApp)

		// The raw display size is kept on the application so other screens can size content
		// without their own window access.
		val display = windowManager.defaultDisplay
		val size = Point()
		display.getSize(size)
		appContext.screenWidth = size.x
		appContext.screenHeight = size.y

		setContentView(R.layout.main_layout4)

		// Toolbar zum Ersatz der Actionbar
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		fullscreenContainer = findViewById(R.id.fullscreen_custom_content)

		// allgemeine Farbe der App
		if (StringUtils.isNotBlank(mySpec.appColor.aos_headerBgColor)) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse. Blank
			// strings are skipped by the check, so only non-blank malformed values reach it.
			val headerBgColor = android.graphics.Color.parseColor(mySpec.appColor.aos_headerBgColor)
			toolbar.setBackgroundColor(headerBgColor)
		}
		else {
			toolbar.setBackgroundColor(colorOfApp)
		}

		appContext.setAppColorDTO(mySpec.getAppColor())
		appContext.globalProgress = findViewById(R.id.progress_spinner)

		// Schublade und Haupmenü erzeugen
		var menuBgColor = colorOfApp
		// The menu background falls back to the app color, while text and icon colors keep their
		// white default when no value is set.
		if (StringUtils.isNotBlank(mySpec.appColor.aos_menuBgColor)) {
			menuBgColor = android.graphics.Color.parseColor(mySpec.appColor.aos_menuBgColor)
		}
		if (StringUtils.isNotBlank(mySpec.appColor.aos_menuTextColor)) {
			itemTextColor = android.graphics.Color.parseColor(mySpec.appColor.aos_menuTextColor)
		}
		if (StringUtils.isNotBlank(mySpec.appColor.aos_menuIconColor)) {
			itemIconColor = android.graphics.Color.parseColor(mySpec.appColor.aos_menuIconColor)
		}

		// Farben des selektierten Menüpunktes
		aos_selectedItemBackgroundColor = menuBgColor
		if (StringUtils.isNotBlank(mySpec.appColor.aos_selectedItemBackgroundColor)) {
			aos_selectedItemBackgroundColor = android.graphics.Color.parseColor(mySpec.appColor.aos_selectedItemBackgroundColor)
		}
		aos_selectedItemColor = itemTextColor
		if (StringUtils.isNotBlank(mySpec.appColor.aos_selectedItemColor)) {
			aos_selectedItemColor = android.graphics.Color.parseColor(mySpec.appColor.aos_selectedItemColor)
		}

		// The click listener navigates by the item's identifier and returns true, so the drawer
		// treats the click as handled. Identifiers are set to navigation positions in
		// adjustMenuVisibility.
		drawer = DrawerBuilder()
			.withActivity(this)
			.withToolbar(toolbar)
			.withActionBarDrawerToggle(true).withActionBarDrawerToggleAnimated(true)
			.withCloseOnClick(true)
			.withSelectedItem(0)
			.withTranslucentStatusBar(false)
			.withDisplayBelowStatusBar(false)
			.withSliderBackgroundColor(menuBgColor)
			.withHeader(R.layout.appheader)
			.withCloseOnClick(true)
			.withOnDrawerItemClickListener(object:Drawer.OnDrawerItemClickListener{
				override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
					navigate(drawerItem.identifier.toInt())
					return true
				}
		}).build()

		// Farbe der Ueberschrift
		if (StringUtils.isNotBlank(mySpec.appColor.aos_headerTextColor)) {
			toolbar.setTitleTextColor(android.graphics.Color.parseColor(mySpec.appColor.aos_headerTextColor))
			// The drawer toggle arrow gets the same color as the title, so both stay readable on
			// the header background.
			drawer.actionBarDrawerToggle!!.drawerArrowDrawable.color = android.graphics.Color.parseColor(mySpec.appColor.aos_headerTextColor)
		}
		else {
			toolbar.setTitleTextColor(android.graphics.Color.WHITE)
		}

		val headerIcon = drawer.header!!.findViewById<ImageView>(R.id.navigationHeaderIcon)
		// The drawable is looked up by name at runtime. getIdentifier returns 0 when no drawable
		// named "appicon" exists in the package.
		val resID = this.resources.getIdentifier("appicon","drawable",applicationContext.packageName)
		Glide.with(this).load(resID).into(headerIcon)

		// A preview app shows the name held by the application object; otherwise the name comes
		// from the manifest label. The check below can still hide it.
		if (appContext.isPreviewApp) {
			drawer.header!!.findViewById<TextView>(R.id.appname).apply {
				setText(appContext.appName)
			}
		}
		else {
			drawer.header!!.findViewById<TextView>(R.id.appname).apply {
				setText(getString(appContext.applicationInfo.labelRes))
			}
		}
		if (!appContext.isShowAppName) {
			drawer.header!!.findViewById<TextView>(R.id.appname).apply {
				visibility = View.GONE
			}
		}

		// The guard avoids registering twice, since registering an already registered subscriber
		// again is not allowed.
		if (!appContext.eventBus.isRegistered(this))
			appContext.eventBus.register(this)

		// Must run after the drawer is built and the color fields are set, because it adds drawer
		// items and navigates to the first screen.
		setupNavigationDrawer()

		// Farbe der Beschriftung des Menukopfes konfigurieren
		if (StringUtils.isNotBlank(mySpec.appColor.aos_menuHeaderTextColor)) {
			val color = android.graphics.Color.parseColor(mySpec.appColor.aos_menuHeaderTextColor)
			drawer.header!!.findViewById<TextView>(R.id.appname).apply {
				setTextColor(color)
			}
		}

		// Hintergrundfarbe des Menukopfes konfigurieren
		if (StringUtils.isNotBlank(mySpec.appColor.aos_menuHeaderBgColor)) {
			val color = android.graphics.Color.parseColor(mySpec.appColor.aos_menuHeaderBgColor)
			drawer.header!!.setBackgroundColor(color)
		}
		else {
			drawer.header!!.setBackgroundColor(colorOfApp)
		}

		// With app switching enabled, the icon URL and app name override the header icon and label
		// set above.
		if (appContext.isAppSwitchEnabled) {
			Glide.with(this).load(appContext.appIconUrl).into(headerIcon)
			drawer.header!!.findViewById<TextView>(R.id.appname).apply {
				setText(appContext.appName)
			}
		}
		supportActionBar?.setDisplayHomeAsUpEnabled(false)
		supportActionBar?.setHomeButtonEnabled(true)
		// From here on, every back stack change runs onBackStackChanged, which sets the toolbar
		// title.
		fragmentManager.addOnBackStackChangedListener(this)

		// jetzt Menü Icons über die Bildchen ersetzen
		appContext.eventBus.post(LoadModuleIconsEvent())

		cameraHelper = CameraHelper(this)
		// propose a review
		appContext.eventBus.post(ProposeReviewEvent())

		// A login confirmation can be left in Paper for a later start. Both values must be
		// non-blank to show the dialog, and its handler deletes them so the dialog appears once.
		val url = Paper.book("pushNotificationInput").read("loginConfirmationUrl","")!!
		val message = Paper.book("pushNotificationInput").read("loginConfirmationMsg","")!!
		if (!message.isBlank() && !url.isBlank()) {
			appContext.eventBus.post(LoginConfirmationRequest(message, url))
		}

		// Notifiaction POST permission einholen
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
				EasyPermissions.requestPermissions(
					this,
					getString(R.string.pushnotification_rationale),
					10002,
					Manifest.permission.POST_NOTIFICATIONS
				)
			}
		}
	}

	/**
	 * Hands results to EasyPermissions. When every requested permission is granted, it calls the
	 * method of this object annotated with the matching request code.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
	}

	/**
	 * Runs when request 10001 is granted, or directly when its permission is already held.
	 */
	@AfterPermissionGranted(10001)
	fun coarseLocationGranted() {
		startBeaconMonitoring()
	}

	@AfterPermissionGranted(9665)
	fun onExtStoragePermissionGranted() {
		appContext.eventBus.post(TellavioWebViewBridge.ExtStorageAccessGrantedEvent())
	}

	@AfterPermissionGranted(9765)
	fun onCameraPermissionGranted() {
		appContext.eventBus.post(TellavioWebViewBridge.CameraAccessGrantedEvent())
	}

	@AfterPermissionGranted(9865)
	fun onLocationPermissionGranted() {
		appContext.eventBus.post(RequestLocationEvent())
		// Only a web view's geolocation prompt stores the callback and origin; the bridge's
		// requestLocation asks for 9865 without one.
		if (locationPromptStored)
			activeLocationPermissionsCallback.invoke(activeLocationOrigin, true, true);
	}

	@AfterPermissionGranted(9866)
	fun onBackgroundLocationAccessGranted() {
		appContext.eventBus.post(GoogleMapsBasedItemTrackerFragment.BackgroundLocationAccessGranted())
	}

	@AfterPermissionGranted(9901)
	fun onWifiStateAccessGranted() {
		appContext.eventBus.post(WifiStateAccessGrantedEvent())
	}

	fun setupNavigationDrawer() {
		// Components with a ref are also stored in the "refs" book under their name. Components
		// without one map to their own name, the same key rule onResume uses for dirty flags.
		for (componentRef in(deviceInfo.components)) {
			if (componentRef.ref != null) {
				componentRefMappings[componentRef.name] = componentRef.ref
				Paper.book("refs").write(componentRef.name, componentRef.ref)
			}
			else {
				componentRefMappings[componentRef.name] = componentRef.name
			}
		}

		// Vorauswahl eines Moduls über das Intent-Extra "selectedComponentId"
		val selectedComponentId = this.intent.getStringExtra("selectedComponentId")
		var selectedMenuPosition: Int? = null

		// pos only grows when an item is added, so skipped Workbook components and items without a
		// fragment class leave no gaps. Example: components [W (Workbook), B, C] with
		// selectedComponentId "C" give B position 0 and C position 1, so selectedMenuPosition is
		// 1.
		var pos = 0
		for (componentRef in(mySpec.getComponents())) {
			// workbooks werden in der Navigation nicht direkt angezeigt
			if (componentRef.type !== ComponentType.Workbook) {
				val item = createNavigationItemFromComponentRef(componentRef, pos)
				if (item.fragmentClazz != null) {
					navigationItems.add(item)
					if ((selectedComponentId != null) && (selectedComponentId == componentRef.name))
						selectedMenuPosition = pos
					pos++
				}
			}
		}

		// A preselected component wins over the first visible item, but only when its position is
		// inside the list. The check does not test whether that item is visible in the drawer.
		var menuPosition = adjustMenuVisibility()
		val requestedPosition = selectedMenuPosition ?: menuPosition
		if (requestedPosition < navigationItems.size)
			menuPosition = requestedPosition

		// When the intent names a known beacon, the beacon is posted and no screen is opened here.
		// The activation flow it starts ends in a SelectComponentEvent. An unknown beacon id falls
		// through to navigate.
		if (this.intent.hasExtra("beaconId")) {
			val beacon = appContext.findBeaconById(this.intent.getStringExtra("beaconId"))
			if (beacon != null) {
				appContext.eventBus.post(beacon)
				return
			}
		}
		navigate(menuPosition)
	}

	/**
	 * Nur Menüeinträge anzeigen, die auch zum Gerät passen (Admin oder nicht)
	 */
	fun adjustMenuVisibility() :Int {
		// alle Menüeinträge loeschen
		drawer.removeAllItems()
		val itemsToBeDisplayed = mutableListOf<NavigationItem>()
		for (menuItem in navigationItems) {

			// admin
			if (menuItem.adminItem && appContext.isAdminMode) {
				itemsToBeDisplayed.add(menuItem)
				continue
			}

			if (menuItem.adminItem)
				continue

			// daten ref suchen
			val componentReference = deviceInfo.getComponentRefByName(menuItem.name)

			if (componentReference != null) {
				if (componentReference.state === ComponentReference.ComponentState.PUBLIC) {
					itemsToBeDisplayed.add(menuItem)
					continue
				}
				if (deviceInfo.isAdminDevice) {
					if (componentReference.state === ComponentReference.ComponentState.DRAFT) {
						itemsToBeDisplayed.add(menuItem)
						continue
					}
				}
			}
		}
		// farbe des drawerItems setzen
		for (item in itemsToBeDisplayed) {
			// The identifier is the navigation position. This is what lets the click listener and
			// UpdateModuleIconsEvent index navigationItems directly. Every drawer item is a
			// GbaPrimaryDrawerItem, which the badge handlers rely on when they cast.
			val drawerItem: GbaPrimaryDrawerItem = GbaPrimaryDrawerItem(item.ref).apply {
				withIdentifier(item.position.toLong())
				withName(item.title)
				withIconTintingEnabled(true)
				withTextColor(itemTextColor)
				withIconColor(itemIconColor)
				withSelectedColor(aos_selectedItemBackgroundColor)
				withSelectedTextColor(aos_selectedItemColor)
				withSelectedIconColor(aos_selectedItemColor)
				withBadgeStyle(BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700))
			}
			drawer.addItem(drawerItem)
		}
		// icons der Menüeinträge aktualisieren
		appContext.eventBus.post(UpdateModuleIconsEvent())
		// Returns the first visible item's position. When no item qualifies, the list is empty and
		// indexing it throws IndexOutOfBoundsException.
		return itemsToBeDisplayed[0].position
	}

	fun onEventBackgroundThread(evt: UpdateBadgeCountRequest) {
		// Requests closer than 5000 ms to the last one are dropped. A request at 1000 ms followed
		// by one at 4000 ms fetches only once. Without a token, nothing is fetched, but the
		// timestamp is still updated.
		if (System.currentTimeMillis() - lastBadgeCountUpdate < 5000) {
			return
		}
		lastBadgeCountUpdate = System.currentTimeMillis()

		val jwtToken = appContext.jwtToken.token
		if (jwtToken != null) {
			val api = TellavioGraphQLAPI(appContext)
			// compose the query
			val query = GetBadgesQuery()
			// execute the query
			api.executeQuery(jwtToken, query, object : TellavioGraphQLAPI.QueryApolloResponseListener<GetBadgesQuery.Data>() {
				override fun onSuccess(data: GetBadgesQuery.Data) {
					// The map is replaced as a whole, so badges missing from the response
					// disappear. The !! operators throw on a null entry or a null badge value.
					badges.clear()
					data.getBadges?.forEach { b ->
						badges.set(b!!.component, b.badge!!)
					}
					appContext.eventBus.post(UpdateBatchIconsEvent())
				}

				override fun onFailure(error: List<com.apollographql.apollo3.api.Error>) {
					// A failed query is taken to mean an expired token. A new token is requested,
					// and the next badge request after the throttle uses it.
					appContext.eventBus.post(RefreshJWTTokenRequest())
					Log.d("graphql", "error")
				}
			})
		}
	}

	fun onEventBackgroundThread(evt: RefreshJWTTokenRequest) {
		val secret = appContext.secret
		// The device secret is exchanged for a new token. Retrofit's body() is null for a
		// non-successful HTTP response, and that value is passed on as is. Network failures are
		// ignored.
		Tellavio.getTellavioAPI().getToken(secret).enqueue(object : Callback<DeviceJWTToken> {
			override fun onResponse(call: Call<DeviceJWTToken>, response: Response<DeviceJWTToken>) {
				val token = response.body()
				appContext.setJWTToken(token)
			}

			override fun onFailure(call: Call<DeviceJWTToken>, t: Throwable) {
			}
		})
	}

	fun onEventMainThread(evt: UpdateBatchIconsEvent) {
		if (badges.isEmpty()) {
			return
		}
		val totalCount = badges["totalCount"]
		Log.d("badgecount", "" + totalCount + " - " + lastBadgeCountUpdate)
		// A missing total, or a total that is not zero, updates items one by one. A total of
		// exactly 0 clears every badge. Example: {"news": 3, "totalCount": 3} shows "3" on the
		// news item and clears all the others. The same item with "news": 0 has its badge cleared.
		if (totalCount == null || totalCount != 0) {
			drawer.drawerItems.forEach { i ->
				val item = i as GbaPrimaryDrawerItem
				if (badges.containsKey(item.componentRef)) {
					val badgeCount: Int = badges[item.componentRef]!!
					if (badgeCount > 0) {
						drawer.updateBadge(i.identifier, StringHolder("" + badgeCount))
					}
					else {
						item.withBadge(null as StringHolder?)
						drawer.updateItem(i)
					}
				}
				else {
					item.withBadge(null as StringHolder?)
					drawer.updateItem(i)
				}
			}
		} else {
			drawer.drawerItems.forEach { i ->
				val item = i as GbaPrimaryDrawerItem
				item.withBadge(null as StringHolder?)
				drawer.updateItem(item)
			}
		}
	}

	fun onEventMainThread(evt: NavigationItemSelectedEvent) {
		if (badges.isEmpty()) {
			return
		}
		// Opening a component removes its badge and its map entry, so later redraws keep it empty
		// until the next fetch returns a count again.
		if (badges.containsKey(evt.item.ref)) {
			drawer.drawerItems.forEach { i ->
				val item = i as GbaPrimaryDrawerItem
				if (item.componentRef.equals(evt.item.ref)) {
					item.withBadge(null as StringHolder?)
					drawer.updateItem(i)
					badges.remove(evt.item.ref)
				}
			}
		}
	}

	fun navigate(pos: Int) {
		val lastSelection = drawer.currentSelection
		// Throws IndexOutOfBoundsException when pos is outside navigationItems.
		val item = navigationItems[pos]

		// An existing fragment with the ref as tag is reused. Otherwise a new one is created with
		// the component's ref, name and title as arguments.
		var fragment = fragmentManager.findFragmentByTag(item.ref)
		if (fragment == null) {
			val args = Bundle()
			args.putString("componentRef", item.ref)
			args.putString("componentName", item.name)
			args.putString("componentTitle", item.title)
			fragment = Fragment.instantiate(this, item.fragmentClazz.getName(), args)
		}
		// The back stack entry is named with the ref. onBackStackChanged matches that name to set
		// the title, and onBackPressed counts entries.
		fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment, item.ref)
						.addToBackStack(item.ref)
						.commit()
		// lastPos stores the drawer selection read at the start of this call, not the position
		// being opened.
		Paper.book().write("lastPos", lastSelection.toInt())
		Paper.book().write("lastComponent", item.name)
		// This activity also handles this event, to clear the selected item's badge.
		appContext.eventBus.post(NavigationItemSelectedEvent(item))

		window.navigationBarColor = Color.BLACK

		drawer.closeDrawer()
		// Matomo
		val tracker = appContext.tracker
		// The tracker is configured on every navigation. A screen hit is sent only when
		// analyticsPageId is above 1 and this is not the preview app.
		tracker.setDispatchInterval(0)
		tracker.setOfflineCacheAge(-1)
		tracker.setUserId(appContext.tellavioDeviceId)

		if (appContext.analyticsPageId > 1) {
			// PS: disable for gba preview app
			if (!appContext.isPreviewApp) {
				val myScreenView = TrackHelper.track()
					.screen("/module/" + item.name)
					.title("module/" + item.title)

				// The following line sends the actual hit to the tracker.
				myScreenView.with(tracker)
			}
		}
	}

	override fun onBackPressed() {
		// Order matters: an open drawer closes first, then a web view may consume the press by
		// going back in its own history, and only then is the fragment stack popped.
		if (drawer.isDrawerOpen) {
			drawer.closeDrawer();
			return
		}
		// verhindern, dass man die Webviews verläßt, statt einen Schritt zurück zu machen
		val fragment = activeFragment
		if (fragment != null) {
			if (fragment is WebViewContainer) {
				if (fragment.handleBackPressed()) {
					return
				}
			}
		}
		// popBackStack is asynchronous, so the count read right after still includes the entry
		// being popped. A count of 1 means the last screen is leaving, and the activity finishes.
		// With two entries, the count is 2 and the user stays.
		fragmentManager.popBackStack()
		if (fragmentManager.backStackEntryCount == 1) {
			userExit()
		}
	}

	fun onEventMainThread(evt:ProposeReviewEvent) {
		// The count grows once per onCreate and persists in the "review" book. The in-app review
		// flow is requested only at the 10th, 50th, 100th and 200th start.
		var count = Paper.book("review").read("startcount",0)
		count = count +1
		Paper.book("review").write("startcount",count)
		if (count == 10 || count == 50 || count == 100 || count == 200) {
			val manager = ReviewManagerFactory.create(this)
			var task: Task<ReviewInfo> = manager.requestReviewFlow()
			task.addOnCompleteListener { task ->
				if (task.isSuccessful) {
					val reviewInfo = task.result
					manager.launchReviewFlow(this, reviewInfo)
				} else {
					Log.e("Review","${task.exception}")
				}
			}
		}
	}

	private fun userExit() {
		// The flag makes onResume on the next start reload shared data and mark every component as
		// dirty.
		appContext.isRestart = true
		finish()
	}

	/** Aktives Fragment merken und dessen Ausrichtung übernehmen
	 */
	fun onEvent(fragment: IGbaFragment) {
		activeFragment = fragment
		// Each fragment reported here also decides the activity's screen orientation.
		requestedOrientation = fragment.requestedOrientation
	}

    /** Setzt den Titel anhand des obersten BackStack-Eintrags
	 */
	override fun onBackStackChanged() {
		// The action bar is shown again on every stack change, and the navigation bar is reset to
		// black. A top entry whose name matches no item leaves the title unchanged.
		supportActionBar!!.show()
		val backStackEntryCount = fragmentManager.getBackStackEntryCount()
		if (backStackEntryCount > 0) {
			// Fragment fuer BackStackEntry ermitteln
			val fragmentTag = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).name
			if (fragmentTag != null) {
				for (item in(navigationItems)) {
					if (fragmentTag == item.ref) {
						title = item.title
						break
					}
				}
			}
		}
		window.navigationBarColor = Color.BLACK
	}

	override fun onResume() {
		super.onResume()
		// Posted on every resume; the five-second throttle in the badge handler limits the actual
		// fetches.
		appContext.eventBus.post(UpdateBadgeCountRequest())
		// Only after userExit: the flag is reset, barcodes and the S3 listing are reloaded, and
		// every stored component is flagged dirty under its ref, or its name when it has no ref.
		if (appContext.isRestart) {
			appContext.isRestart = false
			appContext.eventBus.post(ResumeEvent())
			appContext.eventBus.post(LoadComponentEvent(Barcodes::class.java, "barcodes", true))
			appContext.eventBus.post(LoadComponentEvent(S3ObjectListing::class.java, "s3Listing", true))
			val info = Paper.book().read<DeviceInfo>("deviceInfo")
			if (info != null) {
				// alle Komponenten als neu zu laden markieren
				info.components.forEach { ref ->
					Paper.book("dirtyFlags").write(ref.ref ?: ref.name, true)
				}
			}
		}
		// onActivityResult runs before onResume, so a componentId returned by another activity is
		// selected here.
		if (selectComponentIdOnResume != null) {
			appContext.eventBus.post(SelectComponentEvent(selectComponentIdOnResume!!))
		}
	}

	fun onEventMainThread(notification: PushNotification) {
		appContext.showToast(this, notification.message, Gravity.TOP)
	}

	/**
	 * Activity-Wechsel (playstore und webview) behandeln
	 * data.getStringExtra("componentId")
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cleared for every result, including those that are not handled below.
		appContext.isActivityStarted = false

		// Dateiauswahl wird auch ohne RESULT_OK weitergereicht
		if (resultCode != Activity.RESULT_OK && requestCode != WebViewJavascriptInterface.FILE_CHOOSER_RESULT) return

		// An empty action stands in when there is no intent or no action, so the comparison below
		// needs no null check.
		val action = if (data?.action != null) data.action else ""
		// Scan results are recognized by their action, not by request code. They are parsed with
		// IntentIntegrator's own request code so parseActivityResult accepts them. Every branch
		// returns, so at most one handler sees a result.
		if (action == "com.google.zxing.client.android.SCAN") {
			val scanResult = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, data)
			appContext.eventBus.post(scanResult)
			return
		}
		// Laden eines Bildes optimieren
		else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
			// The picked image goes through the cropper, asking for 900 x 900, and its result
			// comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE in the next branch.
			CropImage.activity(CropImage.getPickImageResultUri(this, data))
				.setRequestedSize( 900, 900)
				.setActivityTitle("Bild anpassen")
				.setAllowRotation(true)
				.start(this)
			return
		}
		else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			val result = CropImage.getActivityResult(data)
			SpecialUrlHandler.processCameraResult(appContext, result)
			return
		}
		else if (requestCode== CameraHelper.REQUEST_CODE_CAMERA) {
			 cameraHelper!!.processCameraResult(data)
			return
		}
		else if (requestCode == WebViewJavascriptInterface.CAMERA_RESULT) {
			WebViewJavascriptInterface.instance.processCameraResult(data)
			return
		}
		else if (requestCode == WebViewJavascriptInterface.FILE_CHOOSER_RESULT) {
			WebViewJavascriptInterface.instance.processFileChooserResult (data)
			return
		}
		else if (requestCode == WebViewJavascriptInterface.MEDIA_PICKER_RESULT) {
			WebViewJavascriptInterface.instance.onMediaPickerResult (data)
			return
		}
		else if (requestCode == 2336) {
			appContext.eventBus.post(TellavioWebViewBridge.ImagePickerResultAvailableEvent(data))
			return
		}
		else if (requestCode == WebViewJavascriptInterface.VIDEO_PICKER_RESULT) {
			appContext.eventBus.post(TellavioWebViewBridge.VideoPickerResultAvailableEvent(data))
			return
		}
		else if (requestCode == WebViewJavascriptInterface.FILE_ATTACHMENT_PICKER_RESULT) {
			WebViewJavascriptInterface.instance.processAttachmentPickerResult(data)
			return
		}
		else if (requestCode == 6543) {
			SpecialUrlHandler.processSelectedImageResult(data)
			return
		}
		else if (requestCode == 8112) {
			SpecialUrlHandler.processCameraResult(data)
			return
		}
		else if (requestCode == 2448) {
			appContext.eventBus.post(TellavioWebViewBridge.CameeraResultAvailableEvent(data))
			return
		}
		else if (requestCode == CameraHelper.REQUEST_CODE_GALLERY) {
			// Aufruf der Galery ...
			cameraHelper!!.processGalleryResult(data);
			return
		}
		else if (requestCode == 0x9D) {
			appContext.eventBus.post(ResumeEvent())
			return
		}
		else if (requestCode == 1812) {
			appContext.eventBus.post(ResumeEvent())
			return
		}
		// check if we have a data attribute with componentName
		if (data != null && data.extras != null) {
			val selectComponentId = data.getStringExtra("componentId")
			if (selectComponentId != null) {
				selectComponentIdOnResume = selectComponentId
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// BEACON EVENTS
	//////////////////////////////////////////////////////////////////////////////

	fun onEventMainThread(event: ActivateAdminModeEvent) {
		// Admin mode changes which items are visible. The menu is rebuilt, its first visible item
		// opened, and the drawer shown so the admin entries can be seen.
		appContext.setAdminMode(true)
		deviceInfo.isAdminDevice = true
		val firstMenuItem = adjustMenuVisibility()
		navigate(firstMenuItem)
		drawer.openDrawer()
	}

	fun onEventMainThread(event: SelectComponentEvent) {
		// Clearing the pending id first keeps onResume from posting the same selection again.
		selectComponentIdOnResume = null
		Paper.book().write("lastEvent", event)
		// Components are matched by name. Stored navigation arguments are replaced or deleted so
		// the target screen never reads a previous selection's arguments. An unknown id only
		// records lastEvent.
		for (item in navigationItems) {
			if (event.componentId == item.name) {
				if (event.args != null) {
					Paper.book().write("lastNavArgs", event.args)
				} else {
					// delete lastNavArgs
					Paper.book().delete("lastNavArgs")
				}
				navigate(navigationItems.indexOf(item))
				return
			}
		}
	}

	fun onEventMainThread(event: OpenListDetailEvent) {
		// The open request rides along as an argument of the list component load, for the loader
		// to use.
		val loadComponentEvent = LoadComponentEvent(ListComponent::class.java , event.listComponentId, false)
		loadComponentEvent.args.add(event)
		appContext.eventBus.post(loadComponentEvent)
	}

	fun onEventMainThread(listComponent: ListComponent) {
		// ist eine detailanzeige im list fall erwünscht??
		if (listComponent.selectedPoiId != null) {
			for (entry in listComponent.entries) {
				if (listComponent.selectedPoiId == entry.poiId) {
					val intent = Intent(this, ListDetailActivity::class.java)
					intent.putExtra("listEntry",entry)
					startActivityForResult(intent,99)
					return
				}
			}
		}
	}

	fun onEventMainThread(event: ShowIntermediateProgressEvent) {
		// Each event flips the spinner: the first shows it and the next dismisses it. Show and
		// hide requests must therefore come in pairs.
		if (intermediateProgress == null) {
			intermediateProgress = ProgressDialog(this)
			intermediateProgress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
			intermediateProgress!!.setMessage("Bitte einen Augenblick Geduld...")
			intermediateProgress!!.show()
		} else {
			intermediateProgress!!.dismiss()
			intermediateProgress = null
		}
	}

	fun onEventMainThread(response: ComponentActivator.ComponentActivatorResponse) {
		// A response that was already handled is ignored. The flag is set only on success, so a
		// failed response can still be handled again.
		if (response.processed) { return }
		var msgId = R.string.activation_error_qr
		// On success the returned device info replaces the current one and the menu is rebuilt, so
		// newly activated components become visible before one of them is selected.
		if (response.success) {
			this.deviceInfo = response.deviceInfo
			adjustMenuVisibility()
			response.processed = true
			msgId = R.string.activation_success
		}
		// das QUIET-Flag soll die Meldung verhindern
		if (! (response.quiet && response.success)) {
			this.appContext.showToast(this, getString(msgId), Gravity.CENTER)
		}
		if (response.success) {
			// Opens the first activated component. An empty list throws IndexOutOfBoundsException.
			appContext.eventBus.post(SelectComponentEvent(response.activatedComponents[0]))
		}
	}

	fun onEventMainThread(beacon: Beacon) {
		// The beacon id is loaded as an activation marked as coming from a beacon. The resulting
		// ComponentActivatorResponse is handled above.
		val event = LoadComponentEvent(ComponentActivator.ComponentActivatorResponse::class.java, beacon.id)
		event.args.add(ComponentActivator.TYPE_BEACON)
		appContext.eventBus.post(event)
	}

	fun onEventBackgroundThread(event: StopLocationTrackingEvent) {
		val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		// Removal works by callback identity, so it stops exactly the updates registered with
		// myLocationCallback.
		fusedLocationClient.removeLocationUpdates(myLocationCallback);
	}

	fun onEventBackgroundThread(event: RequestLocationEvent) {
		val fineLocationAllowed =  EasyPermissions.hasPermissions(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
		val coarseLocationAllowed =  EasyPermissions.hasPermissions(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)

		// Either location permission is enough. Without both, the event is dropped without any
		// result.
		if (!fineLocationAllowed && !coarseLocationAllowed) {
			return;
		}
		val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		val locationTask: Task<Location> = fusedLocationClient.getLastLocation()
		// The last known location can be null, for example when no fix exists yet, and is then not
		// posted.
		locationTask.addOnSuccessListener { location ->
			// Got last known location. In some situations this can be null.
			if (location != null) {
				appContext.eventBus.post(LocationUpdateEvent(location))
			}
		}

		if (!event.startListener) {
			return
		}

		// Continuous updates start only when the event asks for them. They arrive every 20 s on
		// the main looper and go to myLocationCallback.
		val myLocationRequest = LocationRequest.create()
			.setInterval(20000)
			.setFastestInterval(20000)

		fusedLocationClient.requestLocationUpdates(myLocationRequest, myLocationCallback, Looper.getMainLooper())
	}

	/**
	 * One shared instance, so the stop handler can remove the updates that the request handler
	 * registered.
	 */
	var myLocationCallback: LocationCallback = object: LocationCallback() {
		override fun onLocationResult(locationResult: LocationResult) {
			if (locationResult.lastLocation != null) {
				appContext.eventBus.post(LocationUpdateEvent(locationResult.lastLocation))
			}
		}
		override fun onLocationAvailability(locationAvailability: LocationAvailability) {
		}
	}

	fun onEventMainThread(event:LoginConfirmationRequest) : Unit {
		// The stored request is deleted before the dialog opens, so it is shown once even if the
		// user dismisses it without choosing.
		Paper.book("pushNotificationInput").delete("loginConfirmationUrl")
		Paper.book("pushNotificationInput").delete("loginConfirmationMsg")
		MaterialDialog(this).apply {
			cornerRadius(literalDp = 16f)
			title(text = "Login Anfrage")
			message(text = event.message)
			// Only "Erlauben" sends the confirmation; "Ablehnen" just closes the dialog.
			positiveButton(text = "Erlauben") {
				appContext.eventBus.post(LoginConfirmation(event.url))
				dismiss()
			}
			negativeButton(text = "Ablehnen") {
				dismiss()
			}
			show()
		}
	}

	fun onEventBackgroundThread(event:LoginConfirmation) : Unit {
		// The confirmation is the GET request itself: the response body is read in full and
		// discarded. The stream is closed even when reading fails.
		val confirmationStream = URL(event.url).openStream()
		try { IOUtils.toByteArray(confirmationStream) } finally { IOUtils.closeQuietly(confirmationStream) }
	}

	/**
	 * lade alle notwendigen Icons auf dem Hintergrund damit die bereit bei UpdateModuleIcons liegen
	 *
	 * @param event
	 */
	fun onEventBackgroundThread(event: LoadModuleIconsEvent) {
		// For each component, the icon set name (default "default") is recorded under the
		// component name. Icons already cached in the set's "iconset-<set>" book are not
		// downloaded again. Example URL: cdnRootUrl + "/assets/menuicons/default/android/" + icon.
		for (componentRef in mySpec.getComponents()) {
			// fallback zu default
			var iconSet = "default"
			if (componentRef.getIconSet() != null) { iconSet = componentRef.getIconSet()}
			Paper.book("iconSet").write(componentRef.name, iconSet)
			if (componentRef.getIcon() != null && !StringUtils.isBlank(componentRef.getIcon())) {
				val iconFileName = componentRef.getIcon()
				if (!Paper.book("iconset-"+iconSet).contains(iconFileName)) {
					val url = appContext.cdnRootUrl + "/assets/menuicons/"+iconSet+"/android/" + componentRef.getIcon()
					// A failed download is caught so the remaining icons are still processed, and
					// it is retried on the next start because nothing was cached.
					try {
						Log.d("START","Ref: "+componentRef.name+": preloading icon "+ url)
						val iconStream: InputStream = URL(url).openStream()
						val iconBytes = try { IOUtils.toByteArray(iconStream) } finally { IOUtils.closeQuietly(iconStream) }
						Paper.book("iconset-"+iconSet).write(componentRef.icon,iconBytes)
					} catch (e: Exception) {
						Log.getStackTraceString(e);
					}
				}
			}
		}
		// und nun auf dem nav setup
		appContext.eventBus.post(UpdateModuleIconsEvent())
	}

	/**
	 * Setzt die Icons der Menüeinträge aus den gespeicherten Icons
	 */
	fun onEventMainThread(evt: UpdateModuleIconsEvent) {
		for (drawerItem in drawer.drawerItems) {
			// The identifier is the navigation position, so it indexes navigationItems directly.
			val navItem = navigationItems.get(drawerItem.identifier.toInt())

			// A cached downloaded icon is applied after the item's own icon and so replaces it. An
			// icon not cached yet leaves the item as it is until the next update.
			if (navItem.icon!=null) {
				drawer.updateIcon(drawerItem.identifier, ImageHolder(navItem.icon))
			}
			if (navItem.iconName!=null) {
				val iconSet = if (navItem.iconSet!=null) navItem.iconSet else "default"
				val iconBytes = Paper.book("iconset-"+iconSet).read<ByteArray?>(navItem.iconName)
				if (iconBytes!=null) {
					val iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.size)
					val iconDrawable : Drawable = BitmapDrawable(resources,iconBitmap)
					drawer.updateIcon(drawerItem.identifier,ImageHolder(iconDrawable))
				}
			}
		}
	}

	fun onEventBackgroundThread(notification: PushCommand) {
		// The command is compared case-insensitively. It removes the stored bonus booklet entry of
		// the named component, and other commands are ignored.
		if ("CLEAR-BONUSBOOKLET".equals(notification.command,ignoreCase = true)) {
			Paper.book("bonusbooklet").delete(notification.componentId);
		}
	}

	override fun resetMenuIndexAndKillYourself() {
		// The splash screen starts in a new task before this activity finishes. On that fresh
		// start the menu begins at position 0.
		Paper.book().write("lastPos", 0) // set to first menu item
		val splashIntent = Intent(this, SplashScreen::class.java)
		splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		startActivity(splashIntent)
		finish()
		// harscheres Mittel als finish
		// Ends the process after finish so static state is rebuilt on the fresh start.
		Runtime.getRuntime().exit(0)
	}

	override fun onDestroy() {
		super.onDestroy()
		// a screen left by back must not handle the events of the next one
		appContext.eventBus.unregister(this)
		// Announces this activity's destruction with a broadcast action.
		sendBroadcast(Intent("de.tellavio.broadcast.destroy"))
	}
}
