/*
 * Store operations an activity exposes: opening a download page by URL, starting in-app purchases
 * in two argument forms, and checking for or removing unprocessed transactions.
 */
package com.dalritra.gof2d.sys;

/**
 * アプリアクティビティのストア関連機能
 */
public interface IStoreActivity {

    void goDownloadStore(String url);

    public void IAP_Purchase(boolean managedByGOF, String productID, String productTitle, String description, int price);

    public void IAP_Purchase(String productID, String payload);

    public boolean IAP_ExistUnprocessedTransaction();

    public void IAP_RemoveUnprocessedTransaction(String transactionID);
    
}
