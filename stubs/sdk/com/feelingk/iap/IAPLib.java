/* Stand-in for the in-app billing SDK's callback interface (the billing service cannot be had here). */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {

	public interface OnClientListener {
		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onWholeQuery(ItemAuth[] items);

		void onItemUseQuery(ItemUse item);

		void onItemAuthInfo(ItemAuthInfo itemAuth);

		void onDlgPurchaseCancel();

		void onError(int errorCode, int errorDetail);

		void onDlgError();

		void onJuminNumberDlgCancel();

		void onDlgAutoPurchaseInfoCancel();

		void onJoinDialogCancel();

		void onPurchaseDismiss();
	}
}
