/*
 * Drives in-app purchases through the market billing service. Start binds to the service. Each
 * public call wraps a request object whose run sends a Bundle through the bound service, or, while
 * unbound, queues itself until onServiceConnected replays the queue. Purchase notifications arrive
 * at onPurchaseStatusChanged, which checks the RSA signature and a nonce issued by
 * GetPurchaseInfoRequest, passes each purchased product to native code and confirms the
 * notification ids. The service handle, instance, pending queue and nonce set are static and
 * shared by every request, and Start must run before the other static calls because they
 * dereference mInstance.
 */
package com.caltavan.DemonHunter1;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InAppBilling extends Service implements ServiceConnection {
	private static final String TAG = "InAppBilling";
	private static IMarketBillingService mService;
	private static InAppBilling mInstance;
	/**
	 * Requests issued before the service connects wait here; onServiceConnected runs them in
	 * insertion order and then clears the list.
	 */
	private static LinkedList<IAPRequest> mPendingRequests = new LinkedList<InAppBilling.IAPRequest>(); 
	
	public InAppBilling() {
		super();
		
	}
	
	/**
	 * Tells the service that the listed notifications were handled; HandleResponse yields the
	 * service's request id, or -1 when the reply carries none.
	 */
	public class ConfirmRequest extends IAPRequest 
	{
		private String[] mNIDs;
		public ConfirmRequest(String [] notifyIds)
		{
			super();
			mNIDs = notifyIds;
		}
		
		@Override
		protected Bundle createRequest() {
			Bundle req = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			req.putStringArray("NOTIFY_IDS", mNIDs);
			return req;
		}

		@Override
		protected long HandleResponse(Bundle response) {
			return response.getLong("REQUEST_ID", -1);
		}
	}
	
	public class GetPurchaseInfoRequest extends IAPRequest 
	{
		private String[] mNIDs;

		public GetPurchaseInfoRequest(String[] notifyIds)
		{
			super();
			mNIDs = notifyIds;
		}
		
		/**
		 * Draws random longs until one is not already outstanding, then records it so verified can
		 * accept the signed response that echoes it back.
		 */
		long GenNonce()
		{
			Log.i(TAG, "Gen Nonce");
			long nonce;
			do 
			{
				nonce = RANDOM.nextLong();
				Log.i(TAG, "Testing nonce:" + nonce);
			}
			while(sKnownNonces.contains(nonce));
			Log.i(TAG, "return nonce" + nonce);
        	sKnownNonces.add(nonce);
        	return nonce;
		}
		
		@Override
		protected Bundle createRequest() {
			Log.i(TAG, "create get purchase info");
			Bundle req = makeRequestBundle("GET_PURCHASE_INFORMATION");
			req.putLong("NONCE",GenNonce());
			req.putStringArray("NOTIFY_IDS", mNIDs);
			// Precondition: notifyIds must hold at least one element, or this logging line throws.
			Log.i(TAG, mNIDs[0]);
			return req;
		}

		@Override
		protected long HandleResponse(Bundle response) {
			long result = response.getLong("REQUEST_ID",-1);
			Log.i(TAG, "Get Purchase Info Result:" + result);
			return result;
		}
	}
	
	class CheckSupportRequest extends IAPRequest 
	{

		@Override
		protected Bundle createRequest() {
			return makeRequestBundle("CHECK_BILLING_SUPPORTED");
		}

		@Override
		protected long HandleResponse(Bundle response) {
			// Maps RESPONSE_CODE 0 to 1 and anything else to 0 so SupportIAP can compare with 1;
			// the -1 that run returns while unbound also reads as unsupported.
			return response.getInt("RESPONSE_CODE")==0?1:0;
		} 
	}
	
	class PurchaseRequest extends IAPRequest
	{
		final String mProductID;
		
		PurchaseRequest(String ProductID)
		{
			mProductID = ProductID;
		}
		
		@Override
		protected Bundle createRequest() {
			Bundle req = makeRequestBundle("REQUEST_PURCHASE");
			req.putString("ITEM_ID", mProductID);
			req.putString("ITEM_TYPE", "inapp");
		
			return req;
		}

		/**
		 * Returns 0 when the service supplied a purchase PendingIntent and the activity launched
		 * it, and -1 otherwise; the purchase outcome itself arrives later through
		 * onPurchaseStatusChanged.
		 */
		@Override
		protected long HandleResponse(Bundle response) {
			PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
	        if (pendingIntent == null) 
	        {
	            return -1;
	        } 
	        else 
	        {
	            Intent intent = new Intent();
	            try {
	            	// Requires DemonHunter1's activity, which is only set once its onCreate has
	            	// run.
	            	DemonHunter1.getActivity().startIntentSender(
	            			pendingIntent.getIntentSender(), intent, 0, 0, 0);
	            	return 0;
	            } catch (Exception e) {
	            	Log.e(TAG, "error:" + e);
	                return -1;
	            }
	        }
		}
	}
	
	
	/**
	 * Base for every billing call: subclasses build the request Bundle and interpret the reply,
	 * while run decides whether to send now or defer.
	 */
	abstract class IAPRequest
	{
		void OnException(RemoteException e)
		{
			Log.i("InApp Billing", e.getMessage());
	    }

	    protected Bundle makeRequestBundle(String method) {
	        Bundle request = new Bundle();
	        request.putString("BILLING_REQUEST", method);
	        request.putInt("API_VERSION", 2);
	        // getPackageName works here only because Start attached a base context to the
	        // hand-made instance.
	        request.putString("PACKAGE_NAME", getPackageName());
	        return request;
	    }
	    
		/**
		 * When connected, returns the subclass's result. When unbound, starts a bind, queues
		 * itself and returns -1; the deferred result is never seen, because onServiceConnected
		 * discards it. A RemoteException is logged and also yields -1.
		 */
		public long run() {
			try {
				if(mService == null)
				{
					bindToMarketBillingService();
					mPendingRequests.add(this);
				}
				else
				{
					Bundle req = createRequest();
					Bundle response = mService.sendBillingRequest(req);
					
					return HandleResponse(response);
				}
				
			} catch (RemoteException e) {
				OnException(e);
			}
			return -1;
		}
		protected abstract Bundle createRequest();
		
		protected abstract long HandleResponse(Bundle response);
	}
	
	
	
	/**
	 * Creates the Service object by hand rather than through the system, so attachBaseContext
	 * supplies the context that getPackageName and bindService need. The return value says whether
	 * the bind was accepted, not whether the service has connected.
	 */
	static boolean Start()
	{
		Log.i(TAG, "Start called");
		mInstance = new InAppBilling();
		mInstance.attachBaseContext(DemonHunter1.getContext());
		Log.i(TAG, "Instance created");
		return mInstance.bindToMarketBillingService();
	}
	
	public static boolean SupportIAP()
	{
		return mInstance.new CheckSupportRequest().run() == 1;
	}
	
	public static void Buy(String ProductID)
	{
		mInstance.new PurchaseRequest(ProductID).run();
		
	}
	
	public static void getPurchaseInformation(String[] notifyIds) {
		mInstance.new GetPurchaseInfoRequest(notifyIds).run();
	}
	
	private static HashSet<Long> sKnownNonces = new HashSet<Long>();
	private static SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * Each verified purchased item goes to native HandlePurchase and its notification id is
	 * collected; all ids are then confirmed in a single ConfirmRequest. If verification returns
	 * null, nothing is handled or confirmed.
	 */
	public static void onPurchaseStatusChanged(String signedData, String signature) {
		ArrayList<Transaction> productIDs = verified(signedData, signature);
		ArrayList<String> NIDs = new ArrayList<String>();
		if(productIDs != null)
		{
			for (Transaction t : productIDs) 
			{
				HandlePurchase(t.purchaseID);
				// An order without notificationId contributes a null entry here, which is still
				// sent in the confirmation.
				NIDs.add(t.notifyID);
			}
		}
		if(!NIDs.isEmpty())
		{
			String [] notifyIds = NIDs.toArray(new String[NIDs.size()]);
			confirmPurchase(notifyIds);
		}
	}

	/**
	 * Returns the purchased orders only when the signature verifies and the nonce matches one
	 * issued by GenNonce; otherwise returns null, including after any parse or crypto exception.
	 */
	private static ArrayList<Transaction> verified(String signedData, String signature) {
        if (signedData == null || TextUtils.isEmpty(signature)) 
        {
            return null;
        }
        
        Log.i(TAG, "signedData:" + signedData);
        Log.i(TAG, "signature:" + signature);
        
        final String PUBLIC_KEY = "HDD=De<I=bflcfdB4r+=<L@A<<J><L3<HDD=>bF><L@<ea>@s?pkqmRN@4n1bh\\-N3jiLTKjn@fGhFBU=HjN\\@pOgin0P_t2\\Oc`bQ_uCG0reqK.lq>t`r,@rkbLtu^=uUgp=+^k>bEnS\\eF\\G3IhJH4uB2=]qQ-\\EHQhhNR=krNa^a&kjHtQ^\\e-S&1<gOC>_CTn^?,]DRjo>.2LK1E^q\\haan*pO0NMAcTRlklbL_]bLGF+e&0cd]3Ul/0PTDko.s1cJ?Q=]LUR_j`Fol.FEIQU+-G@NjOnGM0o3LHU@skCdt40]2.ct1\\>PklmaoA/&Nq^JK>=?hAeBBfcpFpt&UCK_]>11d`cKeJ*f`jkq&U\\0KAn?]JiAk^P4KLmqGP*LD?<L<=";
        
        // Shift every byte by 5 to get the Base64 form of the key
        byte[] val = PUBLIC_KEY.getBytes();
        for (int i = 0; i < val.length; i++) {
        	val[i] += 5;
        }
        String s = new String(val);
        Log.i(TAG, "PUBLIC_KEY" + s);
        
        try 
        {
            // The decoded bytes are read as an X.509 public key spec for the RSA key that checks
            // the SHA1withRSA signature.
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            KeyFactory kF = KeyFactory.getInstance("RSA");
            PublicKey key  = kF.generatePublic(new X509EncodedKeySpec(decoded));

            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
              
            // These stay 0 and null when the signature fails, so the nonce check passes then only
            // if 0 was itself issued, and the loop below runs zero times.
            long nonce = 0;
            int numTransaction = 0;
            JSONArray jArray = null;
            
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) 
            {
            	JSONObject jObj = new JSONObject(signedData);
                
                nonce = jObj.optLong("nonce");
                jArray = jObj.optJSONArray("orders");
                if (jArray != null) 
                {
                    numTransaction = jArray.length();
                }
            }
            
            if (sKnownNonces.contains(nonce)) 
            {
            	// Removing the nonce makes it single-use, so replaying the same signed data later
            	// yields null.
            	sKnownNonces.remove(nonce);
            	
            	ArrayList<Transaction> list = new ArrayList<Transaction>();
            	// Every purchase in this response has the correct signature and data,
                // but we still need to check each purchase for cancellations.
            	for (int i = 0; i < numTransaction; i++) 
                {
                    JSONObject jElement = jArray.getJSONObject(i);
                    int response = jElement.getInt("purchaseState");
                    // Only purchaseState 0 counts as purchased; other states are skipped and their
                    // notifications are not confirmed.
                    if (response == 0) 
                    {
                        String PID = jElement.getString("productId");
                        String NID = null;
                        if(jElement.has("notificationId"))
                        {
                        	NID = jElement.getString("notificationId");
                        }
                        // Created through mInstance because Transaction is an inner class and
                        // needs an enclosing instance.
                        Transaction order = mInstance.new Transaction(PID,NID);
                        list.add(order);
                    }
                }
            	return list;
            }
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
		return null;
	}
	
	public class Transaction
	{
		public String purchaseID;
		public String notifyID;
		
		public Transaction(String PID, String NID) {
			this.purchaseID = PID;
			this.notifyID = NID;
		}
	}

	public static void confirmPurchase(String [] notifyIds) {
		mInstance.new ConfirmRequest(notifyIds).run();
		
	}
	
	public static boolean IsConnected()
	{
		return mService != null;
	}
	
	
	/**
	 * With mService now set, each queued run sends directly instead of re-queueing, so iterating
	 * the list while running its entries does not modify it; the return values are dropped.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i(TAG, "Connected");
		mService = IMarketBillingService.Stub.asInterface(service);
		for(IAPRequest r : mPendingRequests)
		{
			r.run();
		}
		mPendingRequests.clear();

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// After this, the next request rebinds and queues itself until the service reconnects.
		mService = null;

	}

	/**
	 * Other components cannot bind to this class; it acts only as a client of the market service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	boolean bindToMarketBillingService() {
        try {
        	Log.i(TAG, "Start Bind to Service");
        	Log.i(TAG, "0x" + this);

        	// The action plus the explicit package restrict the bind to the store app's billing
        	// service.
        	Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
        	intent.setPackage("com.android.vending");
			Log.i(TAG, "Intent:" + intent);
        	boolean result = bindService(intent, this, Context.BIND_AUTO_CREATE);
        	
        	Log.i(TAG, "Bind Service called");
            // Success only means binding has started; mService stays null until the connection
            // callback arrives.
            if (result) {
                Log.i(TAG, "Service bind successful.");
                // Pending requests are run in onServiceConnected
            	return true;
            } else {
                Log.e(TAG, "Could not bind to the MarketBillingService.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
        }catch(Exception e){
        	Log.e(TAG, "General Exception: " + e);
        }
        return false;
    }
	
	/**
	 * Implemented in the native game library that DemonHunter1 loads; receives the product id of
	 * each verified purchase.
	 */
	private static native void HandlePurchase(String purchaseId);
}
