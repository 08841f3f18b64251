/*
 * Client for a SOAP web service behind a book store app. Each public method names one server
 * operation, fills a SoapObject with that operation's properties and hands it to
 * generalSoapProcess, which posts a SOAP 1.1 envelope to URL and returns the reply body as text,
 * or null on any failure. The simple calls pass that text straight back. The catalogue calls parse
 * it as JSON nested under Output and Result, check a Status field, and copy arrays into
 * BookDetailBean, CategoryBean, StoreBean and similar beans; when parsing fails they return null,
 * an empty result or a partly filled one. Many requests first call getIPServicesApiCall, so they
 * block the calling thread for two round trips. Static fields carry shared state: mContext is set
 * by the constructor and feeds the AELUtil preference cache and MAC lookup, while SortList,
 * subcategories, subSubCategories and isPrice are side outputs of the category book lists that
 * callers read after those methods return.
 */
package com.minodex.lektz.net;

import android.content.Context;
import android.util.Log;

import com.minodex.lektz.activity.LoginActivity;
import com.minodex.lektz.bean.BannerBean;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.CategoryBean;
import com.minodex.lektz.bean.CollectionBookBean;
import com.minodex.lektz.bean.HomePageContentBean;
import com.minodex.lektz.bean.ReviewBean;
import com.minodex.lektz.bean.SliderDetailBean;
import com.minodex.lektz.bean.SliderMenuBean;
import com.minodex.lektz.bean.StoreBean;
import com.minodex.lektz.bean.StoreFilterBean;
import com.minodex.lektz.fragment.HomeCategoryFragment;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static and instance methods sit side by side: the catalogue parsers are static, while login,
 * sync, billing and feedback calls need an instance. Every instance shares the one static
 * mContext, so constructing an instance with a new context also changes the context that the
 * static methods pass to AELUtil.
 */
public class LektzService {

    /**
     * Context handed to AELUtil for the preference cache and for getMacAddress. Only the
     * constructor sets it, so the static getTopCategory, getHomePageContent and getSeeAllBooks
     * pass null to AELUtil until some instance has been created. The most recent constructor call
     * wins.
     */
    public static Context mContext;

    /**
     * Each ACTION_ value is the NAMESPACE text followed by a slash and the operation name, and
     * generalSoapProcess sends it as the SOAPAction header. It has to stay in step with the
     * METHOD_ constant of the same operation, which names the request element inside the envelope.
     */
    public static final String ACTION_FULL_STORE_LIST = "https://admin.service.example/mobile_v4/index.php/FullStoreList";
    private static final String ACTION_WALLET_LOYALITY = "https://admin.service.example/mobile_v4/index.php/OrderSummaryNew";
    public static final String ACTION_COLLECTION_BOOKS = "https://admin.service.example/mobile_v4/index.php/UserCollectionBooks";
    public static final String ACTION_FETCH_COUNTRY_DETAILS = "https://admin.service.example/mobile_v4/index.php/DefaultCountry";
    public static final String ACTION_FETCH_BILLING_USER_DETAILS = "https://admin.service.example/mobile_v4/index.php/BillingDetailInfo";
    private static final String ACTION_BUY_BOOKS_DETAILS = "https://admin.service.example/mobile_v4/index.php/OrderSummary";
    private static final String ACTION_RESPONSE_ORDER ="https://admin.service.example/mobile_v4/index.php/ResponseOrder";
    public static final String ACTION_SAVE_AND_CONTINUE = "https://admin.service.example/mobile_v4/index.php/SaveBillingDetail";
    public static final String ACTION_INTIMATE_PAYMENT = "https://admin.service.example/mobile_v4/index.php/InitiateOrderNew";
    public static final String ACTION_CONTENT_MANAGEMENT = "https://admin.service.example/mobile_v4/index.php/ContentManagement";
    public static final String ACTION__Google_Authentication = "https://admin.service.example/mobile_v4/index.php/GoogleAuthentication";

    /**
     * Holds the same text as ACTION_INTIMATE_PAYMENT. Both order calls in this class send this
     * constant as their action.
     */
    public static final String ACTION_METHOD_INITIATE_ORDER_NEW = "https://admin.service.example/mobile_v4/index.php/InitiateOrderNew";

    public static final String ACTION_SERVER_TIME = "https://admin.service.example/mobile_v4/index.php/ServerTime";
    public static final String ACTION_GET_DATA_SYNC = "https://admin.service.example/mobile_v4/index.php/GetDataSync";
    public static final String ACTION_UPDATE_DATA_SYNC = "https://admin.service.example/mobile_v4/index.php/UpdateDataSync";
    public static final String ACTION_USER_SYNC = "https://admin.service.example/mobile_v4/index.php/UserSync";
    public static final String ACTION_DEFAULT_LIBRARY_BOOKS = "https://admin.service.example/mobile_v4/index.php/DefaultBooks";
    public static final String ACTION_BOOK_DETAILS = "https://admin.service.example/mobile_v4/index.php/UserBooks";
    public static final String ACTION_NATURECOMPLAINT = "https://admin.service.example/mobile_v4/index.php/NatureComplaints";
    public static final String ACTION_TYPESCOMPLAINTS = "https://admin.service.example/mobile_v4/index.php/TypesComplaints";
    public static final String ACTION_REGISTERCOMPLAINT = "https://admin.service.example/mobile_v4/index.php/RegisterComplaint";
    public static final String ACTION_DELETE_SYNC = "https://admin.service.example/mobile_v4/index.php/deleteBookSync";
    public static final String ACTION_REDEEM_BOOK = "https://admin.service.example/mobile_v4/index.php/BookRedemption";
    public static final String ACTION_BOOK_DETAIL = "https://admin.service.example/mobile_v4/index.php/GetBookInfo";
    public static final String ACTION_GETIP = "https://admin.service.example/mobile_v4/index.php/GetIP";
    public static final String ACTION_ADD_FREE_BOOK_TO_LIBRARY = "https://admin.service.example/mobile_v4/index.php/AddFreeBookToLibrary";
    public static final String ACTION_HOME_PAGE_CONTENT = "https://admin.service.example/mobile_v4/index.php/HomepageContent";
    public static final String ACTION_STORE_PAGE_CONTENT = "https://admin.service.example/mobile_v4/index.php/StorePageContent";
    public static final String ACTION_STORE_TIME_STAMP = "https://admin.service.example/mobile_v4/index.php/StoreTimestamp";
    public static final String ACTION_TOP_CATEGORY = "https://admin.service.example/mobile_v4/index.php/CategoryList";
    public static final String ACTION_TOP_STORE_LIST = "https://admin.service.example/mobile_v4/index.php/TopStoreList";
    public static final String ACTION_SEE_ALL_BOOKS = "https://admin.service.example/mobile_v4/index.php/SliderBooks";
    public static final String ACTION_GET_BOOKS_FOR_SEARCH = "https://admin.service.example/mobile_v4/index.php/SearchBooks";
    public static final String ACTION_SIGN_UP = "https://admin.service.example/mobile_v4/index.php/Signup";
    public static final String ACTION_FORGET_PASSWORD = "https://admin.service.example/mobile_v4/index.php/ForgetPassword";
    public static final String ACTION_GET_BOOKS_IN_CATEGORY = "https://admin.service.example/mobile_v4/index.php/CategoryBooks";
    public static final String ACTION_GET_CATEGORY = "https://admin.service.example/mobile_v4/index.php/GetCategory";
    public static final String ACTION_STORE_LIST = "https://admin.service.example/mobile_v4/index.php/StoreList";
    public static final String ACTION_LOGIN = "https://admin.service.example/mobile_v4/index.php/Login";
    /**
     * URL is where requests are posted, and NAMESPACE is the namespace of the request element.
     * They hold the same text but are passed separately. The system property "lektz.server.url"
     * points URL at another server (the stand-in under stubs/server); NAMESPACE and the ACTION_
     * constants keep the given address.
     */
    public static final String URL = System.getProperty("lektz.server.url", "https://admin.service.example/mobile_v4/index.php");
    public static final String NAMESPACE = "https://admin.service.example/mobile_v4/index.php";
    /**
     * Each METHOD_ value is the last path segment of the matching ACTION_ constant and becomes the
     * name of the SoapObject element in the request body. For example, METHOD_STORE_LIST and
     * ACTION_STORE_LIST both end in StoreList, and changing only one of the pair makes the element
     * and the action header disagree.
     */
    private static final String METHOD_BUY_BOOKS = "OrderSummary";
    private static final String METHOD_RESPONSE_ORDER = "ResponseOrder";
    private static final String METHOD_WALLET_LOYALITY = "OrderSummaryNew";
    public static final String METHOD_FULL_STORE_LIST = "FullStoreList";
    public static final String METHOD_SAVE_AND_CONTINUE = "SaveBillingDetail";
    public static final String METHOD_FETCH_BILLING_USER_DETAILS = "BillingDetailInfo";
    public static final String METHOD_INITIATE_ORDER_NEW = "InitiateOrderNew";
    public static final String METHOD_CONTENT_MANAGEMENT = "ContentManagement";
    public static final String METHOD_Google_Authentication = "GoogleAuthentication";
    public static final String METHOD_FETCH_COUNTRYCODE = "DefaultCountry";
    public static final String METHOD_SERVER_TIME = "ServerTime";
    public static final String METHOD_GetIP = "GetIP";
    public static final String METHOD_ADD_FREE_BOOK_TO_LIBRARY = "AddFreeBookToLibrary";
    public static final String METHOD_HOME_PAGE_CONTENT = "HomepageContent";
    public static final String METHOD_STORE_PAGE_CONTENT = "StorePageContent";
    public static final String METHOD_STORE_TIME_STAMP = "StoreTimestamp";
    public static final String METHOD_TOP_CATEGORY = "CategoryList";
    public static final String METHOD_TOP_STORE_LIST = "TopStoreList";
    public static final String METHOD_SEE_ALL_BOOKS = "SliderBooks";
    public static final String METHOD_GET_BOOKS_FOR_SEARCH = "SearchBooks";
    public static final String METHOD_SIGN_UP = "Signup";
    public static final String METHOD_FORGET_PASSWORD = "ForgetPassword";
    public static final String METHOD_GET_BOOKS_IN_CATEGORY = "CategoryBooks";
    public static final String METHOD_GET_CATEGORY = "GetCategory";
    public static final String METHOD_STORE_LIST = "StoreList";
    public static final String METHOD_LOGIN = "Login";
    public static final String METHOD_BOOK_DETAIL = "GetBookInfo";
    public static final String METHOD_USER_SYNC = "UserSync";
    public static final String METHOD_BOOK_DETAILS = "UserBooks";
    public static final String METHOD_NATURECOMPLAINT = "NatureComplaints";
    public static final String METHOD_TYPESCOMPLAINTS = "TypesComplaints";
    public static final String METHOD_REGISTERCOMPLAINT = "RegisterComplaint";
    public static final String METHOD_DELETE_BOOK_SYNC = "deleteBookSync";
    public static final String METHOD_DEFAULT_LIBRARY_BOOKS = "DefaultBooks";
    public static final String METHOD_UPDATE_DATA_SYNC = "UpdateDataSync";
    public static final String METHOD_GET_DATA_SYNC = "GetDataSync";
    public static final String METHOD_REDEEM_BOOK = "BookRedemption";
    public static final String METHOD_COLLECTIONS_BOOKS = "UserCollectionBooks";
    /**
     * Set to the number of SortInfo entries by the two category list parsers. Replies without sort
     * options leave it unchanged, so it keeps the count from the most recent reply that carried
     * them.
     */
    static int sortInt;
    static int languageCount;
    static int ageCount;
    /**
     * True when the last category book list reported PriceStatus success. It is read through
     * isPrice() and written through setPrice() by getBooksInSubCategory and getBooksInCategory on
     * each reply that carries PriceStatus.
     */
    public static boolean isPrice;
    static int PriceCount;
    /**
     * Filter rows for the category screen, rebuilt by getBooksInSubCategory and
     * getBooksInCategory, which both clear it before sending their request. Header rows have an
     * empty id and type and a name such as Sort, Filter, Language, Price or Age. Option rows carry
     * the server Id, Name and TotalBooks and a type of SortInfo, LanguageInfo, PriceInfo or
     * AgeInfo. A row with id Button closes the list. A failed request leaves the list empty.
     */
    public static ArrayList<StoreFilterBean> SortList = new ArrayList<StoreFilterBean>();
    /**
     * Sub-categories found by getBooksInCategory, cleared at its start. getBooksInSubCategory
     * fills subSubCategories instead, so each list belongs to one method and neither method
     * overwrites the other's list.
     */
    public static ArrayList<CategoryBean> subcategories = new ArrayList<CategoryBean>();
    public static ArrayList<CategoryBean> subSubCategories = new ArrayList<CategoryBean>();


    /**
     * Only stores the context in the static field; creating an instance sends no request.
     */
    public LektzService(Context thisContext){
        mContext = thisContext;
    }

    /**
     * Starts an order through the InitiateOrderNew operation and returns the raw reply text, or
     * null when the request fails. Besides the book, user, amounts and taxes, it sends currency
     * code, the amount without tax and two offer fields.
     */
    public static String InitiateOrder(String bookId, String userId, String currency, String discountedBookAmount, String discountPercentage, String tax1, String tax2, String currencyCode, String withoutTaxAmt, ArrayList<String> offerUseInfo, String offerUseData) {
        String result = null;
        String str;
        // offerUseInfo is sent as a single string. An empty list becomes two double-quote
        // characters; otherwise ArrayList.toString is used, so a list holding A1 and B2 is sent as
        // [A1, B2]. This check runs before the try block, so a null list throws
        // NullPointerException straight to the caller.
        if (offerUseInfo.size() == 0) {
            str = "\"\"";
        } else {
            str = offerUseInfo.toString();
        }
        SoapObject request = new SoapObject(NAMESPACE, METHOD_INITIATE_ORDER_NEW);
        try {

            request.addProperty("bookId", bookId);
            // getIPServicesApiCall makes its own blocking round trip first. When it fails, the ip
            // property is added with a null value and the order request is still sent.
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("userId", userId);
            // Property names are sent exactly as written, including case. This method sends
            // Currency and CurrencyCode, whereas InitiateOrderNew sends currency in lower case to
            // the same operation.
            request.addProperty("Currency", currency);
            request.addProperty("DiscountedBookAmount", discountedBookAmount);
            request.addProperty("DiscountPercentage", discountPercentage);
            request.addProperty("tax1", tax1);
            request.addProperty("tax2", tax2);
            request.addProperty("CurrencyCode",currencyCode);
            request.addProperty("withoutTaxAmt", withoutTaxAmt);
            request.addProperty("OfferUseInfo", str);
            request.addProperty("OfferUseData", offerUseData);
            // The reply is returned unparsed; the caller reads whatever JSON the server put in it.
            result = generalSoapProcess(request, ACTION_METHOD_INITIATE_ORDER_NEW, URL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same operation and action as InitiateOrder, but with only the first eight properties: no
     * CurrencyCode, withoutTaxAmt or offer fields. Returns the raw reply text, or null when the
     * call fails.
     */
    public static String InitiateOrderNew(String bookId, String userId, String currency, String discountedBookAmount, String discountPercentage, String tax1, String tax2) {
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_INITIATE_ORDER_NEW);
        try {

            request.addProperty("bookId", bookId);
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("userId", userId);
            request.addProperty("currency", currency);
            request.addProperty("DiscountedBookAmount", discountedBookAmount);
            request.addProperty("DiscountPercentage", discountPercentage);
            request.addProperty("tax1",tax1);
            request.addProperty("tax2", tax2);
            result = generalSoapProcess(request, ACTION_METHOD_INITIATE_ORDER_NEW, URL);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Transport path for every request in this class. The request goes into a SOAP 1.1 envelope,
     * HttpTransportSE posts it to url with action as the SOAPAction header, and the first value of
     * the reply body is turned into text. Any exception, whether a network error, a timeout, an
     * XML parse error or a missing response value, is printed and gives null. Callers see only
     * null, never the cause, and must treat null as failure.
     */
    private static String generalSoapProcess(SoapObject soaprequest, String action, String url) {
        Log.d("soap_action", "soap_Action : " + action);
        Log.d("soap_Request ", "soap_Request : " + soaprequest.getName());
        String result = null;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soaprequest);

        // The second argument is the ksoap2 timeout in milliseconds. 120000 ms means each call can
        // wait up to two minutes, and methods that first fetch the IP make two such calls in a
        // row.
        HttpTransportSE httpTransport = new HttpTransportSE(url, 120000);
        try {
            // call blocks until the reply has been read and parsed into the envelope. On Android
            // this must run off the main thread, where network access throws
            // NetworkOnMainThreadException; that exception is caught below like any other and
            // gives null.
            httpTransport.call(action, envelope);
            result = envelope.getResponse().toString();
        }catch (IOException e){
            e.printStackTrace();
        }catch (XmlPullParserException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("soap_Result","soap_Result : "+action+" -- "+ result);
        return result;
    }

    /**
     * Returns the StoreTimestamp value of the StoreTimestamp reply. It returns null when the call
     * fails, the reply cannot be parsed, or Status is not success (compared ignoring case). For
     * example, a reply whose Output.Result holds Status Success and StoreTimestamp T returns T.
     */
    public static String getStoreTimeStamp() {
        String result = null;
        String timestemp = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_STORE_TIME_STAMP);
            result = generalSoapProcess(request, ACTION_STORE_TIME_STAMP, URL);
            // Output and Result are each read with getString and parsed again. Android's org.json
            // allows this because getString turns a nested object into its JSON text, so each
            // level is accepted either as an object or as a string holding JSON.
            JSONObject responseJSON = new JSONObject(result);
            result = responseJSON.getString("Output");
            responseJSON = new JSONObject(result);
            result = responseJSON.getString("Result");
            responseJSON = new JSONObject(result);
            if (responseJSON.getString("Status").equalsIgnoreCase("success")) {
                timestemp = responseJSON.getString("StoreTimestamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestemp;
    }

    /**
     * Returns the IP field of the GetIP reply when its Status is success, using the same two-level
     * getString-and-reparse read as getStoreTimeStamp. Most order, book and category requests call
     * this first and send the value as their ip property.
     */
    public static String getIPServicesApiCall() {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, LektzService.METHOD_GetIP);

            // When the transport returns null, toString throws here. That exception, like any
            // parse error below, ends in the catch, which sets the result to null.
            result = generalSoapProcess(request, ACTION_GETIP, URL).toString();
            JSONObject responseJSON = new JSONObject(result);
            String output = responseJSON.getString("Output");
            responseJSON = new JSONObject(output);
            String resultString = responseJSON.getString("Result");
            responseJSON = new JSONObject(resultString);
            if (responseJSON.getString("Status").equalsIgnoreCase("success")) {
                result = responseJSON.getString("IP");
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Fetches the OrderSummary reply for one book in the given currency, sending the address from
     * getIPServicesApiCall. Returns the raw text for the caller to parse, or null on failure.
     */
    public static String buyBookDetails(String bookId, String userId, String currencyId) {
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_BUY_BOOKS);
        try {

            request.addProperty("bookId", bookId);
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("userId", userId);
            request.addProperty("currencyId", currencyId);
            result = generalSoapProcess(request, ACTION_BUY_BOOKS_DETAILS, URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Sends encResp, orderNo and userId to ResponseOrder. The return value is the string
     * concatenation of the reply and the request object's toString. Callers therefore receive the
     * reply followed by a printout of the request, or the word null followed by it when the call
     * failed.
     */
    public static  String ResponseOrder(String libId, String encResp, String orderNo, String userId){
        String result = null;
         SoapObject request = new SoapObject(NAMESPACE, METHOD_RESPONSE_ORDER);
        try {
            request.addProperty("encResp", encResp);
            request.addProperty("orderNo", orderNo);
            request.addProperty("userId", userId);
            result= generalSoapProcess(request, ACTION_RESPONSE_ORDER, URL);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result+request;
    }

    /**
     * Lists categories, restricted to the selected store when Common.selectedStore is set; with no
     * store selected, the Storeid property is left out. Unlike the timestamp call, Output and
     * Result must be real JSON objects here because getJSONObject is used. The Categories array
     * sits beside Result inside Output. Returns an empty list on any failure.
     */
    public static ArrayList<CategoryBean> getCategory() {
        String result = null;
        ArrayList<CategoryBean> tempCategories = new ArrayList<>();

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_CATEGORY);
            if (Common.selectedStore != null) {
                request.addProperty("Storeid", Common.selectedStore.getUserId());
            }
            result = generalSoapProcess(request, ACTION_GET_CATEGORY, URL);
            JSONObject responseJSON = new JSONObject(result);
            responseJSON = responseJSON.getJSONObject("Output");
            JSONObject rsltJSON = responseJSON.getJSONObject("Result");
            String status = rsltJSON.getString("Status");
            JSONArray categories = null;
            CategoryBean categoryBean;
            if (status.equalsIgnoreCase("success")) {
                categories = responseJSON.getJSONArray("Categories");
                // There is no per-item try. An entry missing CategoryId, categoryGroup (lower-case
                // c), CategoryName or BooksCount throws out of the loop, so the list keeps the
                // entries before it and drops that entry and all later ones.
                for (int i = 0; i < categories.length(); i++) {
                    categoryBean = new CategoryBean();
                    categoryBean.setCategoryId(categories.getJSONObject(i).getString("CategoryId"));
                    categoryBean.setCategoryGroup(categories.getJSONObject(i).getString("categoryGroup"));
                    categoryBean.setCategoryName(categories.getJSONObject(i).getString("CategoryName"));
                    categoryBean.setBooksCount(categories.getJSONObject(i).getString("BooksCount"));

                    tempCategories.add(categoryBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempCategories;
    }

    /**
     * Loads the first 100 books of a sub-category with every filter field sent empty. From the
     * same reply it also rebuilds SortList, subSubCategories, isPrice and
     * HomeCategoryFragment.filterBoolean. Both shared lists are cleared before the request, so a
     * failure leaves them empty rather than holding the previous category. The returned list holds
     * books only when BookStatus is success, but sub-categories are read whatever BookStatus says.
     */
    public static ArrayList<BookDetailBean> getBooksInSubCategory(String categoryId, String categoryGroup, String language, String page, String sort, String userId) {
        String result = null;
        JSONObject responseJSON;
        ArrayList<BookDetailBean> tempBooks = new ArrayList<>();
        SortList.clear();
        subSubCategories.clear();
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_BOOKS_IN_CATEGORY);
            request.addProperty("categoryId", categoryId);
            request.addProperty("categoryGroup", categoryGroup);
            request.addProperty("page", page);
            request.addProperty("limit", "100");
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("language", "");
            request.addProperty("price", "");
            request.addProperty("age", "");
            request.addProperty("sort", "");
            request.addProperty("search", "");
            request.addProperty("userid", userId);

            // When the transport returns null, toString throws here. The outer catch then returns
            // an empty book list, and the cleared shared lists stay empty.
            result = generalSoapProcess(request, ACTION_GET_BOOKS_IN_CATEGORY, URL).toString();
            if (result != null) {
                responseJSON = new JSONObject(result);
                responseJSON = responseJSON.getJSONObject("Output");
                // isPrice follows PriceStatus exactly: success sets it true and any other value
                // sets it false. A reply without PriceStatus throws here and leaves the previous
                // value.
                if (responseJSON.getJSONObject("Result").getString("PriceStatus").equals("success")) {
                    setPrice(true);
                } else {
                    setPrice(false);
                }
                // filterBoolean becomes false when at least one of the sort, language, price or
                // age lists is available, and true when none is. The || chain stops at the first
                // success, so a status key is only needed when every key before it is not success;
                // a missing key reached earlier throws and abandons the whole parse.
                if (responseJSON.getJSONObject("Result").getString("SortStatus").equals("success") || responseJSON.getJSONObject("Result").getString("LanguageStatus").equals("success") || responseJSON.getJSONObject("Result").getString("PriceStatus").equals("success") || responseJSON.getJSONObject("Result").getString("AgeStatus").equals("success")) {
                    HomeCategoryFragment.filterBoolean = false;
                } else {
                    HomeCategoryFragment.filterBoolean = true;
                }

                if (responseJSON.getJSONObject("Result").getString("BookStatus").equals("success")) {
                    JSONArray sortarray = null;
                    try {
                        // Sort section: a Sort header row, then one SortInfo row per option, with
                        // every row carrying the option count in sortInt. With three options the
                        // list gains four rows, each with sortInt 3. An option missing Id or Name
                        // is skipped by the inner catch, but it is still counted in sortInt.
                        if (responseJSON.getJSONObject("Result").getString("SortStatus").equals("success")) {
                            sortarray = responseJSON.getJSONArray("SortInfo");
                            StoreFilterBean sortList = new StoreFilterBean();
                            sortList.setSortInt(sortarray.length());
                            sortList.setId("");
                            sortList.setName("Sort");
                            sortList.setTotalBooksCount("");
                            sortList.setType("");
                            SortList.add(sortList);
                            sortInt = sortarray.length();
                            for (int L = 0; L < sortarray.length(); L++) {
                                try {
                                    sortList = new StoreFilterBean();
                                    sortList.setSortInt(sortarray.length());
                                    sortList.setId(sortarray.getJSONObject(L).getString("Id"));
                                    sortList.setName(sortarray.getJSONObject(L).getString("Name"));
                                    sortList.setTotalBooksCount("");
                                    sortList.setType("SortInfo");
                                    SortList.add(sortList);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONArray langaugearray = null;
                    try {
                        // Language section: a Filter header and a Language header, then one
                        // LanguageInfo row per language. Each language row carries its TotalBooks
                        // text and holds the language count in languageInt rather than sortInt.
                        if (responseJSON.getJSONObject("Result").getString("LanguageStatus").equals("success")) {
                            langaugearray = responseJSON.getJSONArray("LanguageInfo");
                            StoreFilterBean langaugearrayList = new StoreFilterBean();
                            langaugearrayList.setSortInt(sortarray.length());
                            langaugearrayList.setId("");
                            langaugearrayList.setName("Filter");
                            langaugearrayList.setTotalBooksCount("");
                            langaugearrayList.setType("");
                            SortList.add(langaugearrayList);

                            langaugearrayList = new StoreFilterBean();
                            langaugearrayList.setSortInt(sortarray.length());
                            langaugearrayList.setId("");
                            langaugearrayList.setName("Language");
                            langaugearrayList.setTotalBooksCount("");
                            langaugearrayList.setType("");
                            SortList.add(langaugearrayList);

                            for (int L = 0; L < langaugearray.length(); L++) {
                                try {
                                    langaugearrayList = new StoreFilterBean();
                                    langaugearrayList.setLanguageInt(langaugearray.length());
                                    langaugearrayList.setId(langaugearray.getJSONObject(L).getString("Id"));
                                    langaugearrayList.setName(langaugearray.getJSONObject(L).getString("Name"));
                                    langaugearrayList.setTotalBooksCount(langaugearray.getJSONObject(L).getString("TotalBooks"));
                                    langaugearrayList.setType("LanguageInfo");
                                    SortList.add(langaugearrayList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONArray pricearray = null;
                    try {

                        // The Price header is added before PriceStatus is checked, so it can
                        // appear with no price rows under it. Each price row records the price
                        // count through setpriceInt and carries its TotalBooks text.
                        StoreFilterBean pricearraylist = new StoreFilterBean();
                        pricearraylist.setSortInt(sortarray.length());
                        pricearraylist.setId("");
                        pricearraylist.setName("Price");
                        pricearraylist.setTotalBooksCount("");
                        pricearraylist.setType("");
                        SortList.add(pricearraylist);
                        if (responseJSON.getJSONObject("Result").getString("PriceStatus").equals("success")) {
                            pricearray = responseJSON.getJSONArray("PriceInfo");
                            for (int L = 0; L < pricearray.length(); L++) {
                                try {
                                    pricearraylist = new StoreFilterBean();
                                    pricearraylist.setpriceInt(pricearray.length());
                                    pricearraylist.setId(pricearray.getJSONObject(L).getString("Id"));
                                    pricearraylist.setName(pricearray.getJSONObject(L).getString("Name"));
                                    pricearraylist.setTotalBooksCount(pricearray.getJSONObject(L).getString("TotalBooks"));
                                    pricearraylist.setType("PriceInfo");
                                    SortList.add(pricearraylist);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    JSONArray agearray = null;
                    // The age section has no try of its own. When AgeStatus is success but AgeInfo
                    // is missing, the exception reaches the outer catch, and the Button row and
                    // all books are lost. The age header's sortInt falls back to 0 when no sort
                    // array was read.
                    if (responseJSON.getJSONObject("Result").getString("AgeStatus").equals("success")) {
                        agearray = responseJSON.getJSONArray("AgeInfo");
                        StoreFilterBean agearrayList = new StoreFilterBean();
                        agearrayList.setSortInt(sortarray != null ? sortarray.length() : 0);
                        agearrayList.setId("");
                        agearrayList.setName("Age");
                        agearrayList.setTotalBooksCount("");
                        agearrayList.setType("");
                        SortList.add(agearrayList);

                        for (int l = 0; l < agearray.length(); l++) {
                            try {
                                agearrayList = new StoreFilterBean();
                                agearrayList.setAgeInt(agearray.length());
                                agearrayList.setId(agearray.getJSONObject(l).getString("Id"));
                                agearrayList.setName(agearray.getJSONObject(l).getString("Name"));
                                agearrayList.setTotalBooksCount(agearray.getJSONObject(l).getString("TotalBooks"));
                                agearrayList.setType("AgeInfo");
                                SortList.add(agearrayList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    // Closing row with id Button and an empty name, added after all sections. For
                    // a reply with two sort options, one language, PriceStatus and AgeStatus not
                    // success, the rows in order are: Sort, two SortInfo rows, Filter, Language,
                    // one LanguageInfo row, Price and Button.
                    StoreFilterBean languageCountlist = new StoreFilterBean();
                    languageCountlist.setSortInt(sortarray != null ? sortarray.length() : 0);
                    languageCountlist.setId("Button");
                    languageCountlist.setName("");
                    languageCountlist.setTotalBooksCount("");
                    languageCountlist.setType("");
                    SortList.add(languageCountlist);

                    // Each book is parsed inside its own try, so a book that lacks any required
                    // key is skipped and the rest are kept. Required keys are Id, Title, Author,
                    // ThumbnailUrl, Description, Category, Action, LaunchDate, SampleBookStatus,
                    // BookType and FilePath, plus SampleFileType when BookType is empty. The
                    // rating and price keys are optional.
                    JSONArray bookInfo = responseJSON.getJSONArray("BookInfo");
                    BookDetailBean bookDetailTemp;

                    for (int i = 0; i < bookInfo.length(); i++) {
                        try {
                            bookDetailTemp = new BookDetailBean();
                            bookDetailTemp.setId(bookInfo.getJSONObject(i).getString("Id"));
                            bookDetailTemp.setBookName(bookInfo.getJSONObject(i).getString("Title"));
                            if (bookInfo.getJSONObject(i).has("BookStatus")){
                                bookDetailTemp.setBookStatus(bookInfo.getJSONObject(i).getString("BookStatus"));
                            }

                            System.out.println("Nov LS 1434 "+bookInfo.getJSONObject(i).getString("Id"));
                            System.out.println("Nov LS 1435 "+LoginActivity.stringBookIdBuyStoreLogin);
                            // When this book's Id matches LoginActivity.stringBookIdBuyStoreLogin
                            // (ignoring case) and LoginActivity.booleanSetIdLogin is set,
                            // Common.booleanBookStatus is updated from the book's status.
                            // not_in_library sets it true, in_library and login_to_continue set it
                            // false, and any other status leaves it unchanged. In this path
                            // BookStatus is read with getString, so a matching book without
                            // BookStatus throws and is dropped from the list.
                            if (LoginActivity.stringBookIdBuyStoreLogin.equalsIgnoreCase(bookInfo.getJSONObject(i).getString("Id"))){
                                System.out.println("Nov LS 1438 "+LoginActivity.booleanSetIdLogin);
                                if (LoginActivity.booleanSetIdLogin){
                                    if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("in_library")){
                                        Common.booleanBookStatus = false;
                                    }else if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("not_in_library")){
                                        Common.booleanBookStatus = true;
                                    }else if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("login_to_continue")){
                                        Common.booleanBookStatus = false;
                                    }
                                }
                                System.out.println("Nov LS 1457 "+Common.booleanBookStatus);
                            }
                            bookDetailTemp.setAuthor(bookInfo.getJSONObject(i).getString("Author"));
                            bookDetailTemp.setThumbnailUrl(bookInfo.getJSONObject(i).getString("ThumbnailUrl"));
                            bookDetailTemp.setDescription(bookInfo.getJSONObject(i).getString("Description"));
                            bookDetailTemp.setCategory(bookInfo.getJSONObject(i).getString("Category"));
                            bookDetailTemp.setAction(bookInfo.getJSONObject(i).getString("Action"));
                            bookDetailTemp.setLaunchDate(bookInfo.getJSONObject(i).getString("LaunchDate"));
                            bookDetailTemp.setSampleBookStatus(bookInfo.getJSONObject(i).getString("SampleBookStatus"));
                            // File type prefers BookType and falls back to SampleFileType only
                            // when BookType is the empty string. For example, BookType empty and
                            // SampleFileType pdf give a file type of pdf.
                            if(!bookInfo.getJSONObject(i).getString("BookType").equals("")){
                                bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("BookType"));
                            }else {
                                bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("SampleFileType"));
                            }
                            if (bookInfo.getJSONObject(i).has("BookType")) {
                                bookDetailTemp.setBookType(bookInfo.getJSONObject(i).getString("BookType"));
                            }
                            if (bookInfo.getJSONObject(i).has("StarCount")) {
                                bookDetailTemp.setRating(bookInfo.getJSONObject(i).getString("StarCount"));
                            }
                            if (bookInfo.getJSONObject(i).has("BookAmount")) {
                                bookDetailTemp.setBookAmount(bookInfo.getJSONObject(i).getString("BookAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("OrgBookAmount")) {
                                bookDetailTemp.setOrgBookAmount(bookInfo.getJSONObject(i).getString("OrgBookAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("Currency")) {
                                bookDetailTemp.setCurrency(bookInfo.getJSONObject(i).getString("Currency"));
                            }
                            if (bookInfo.getJSONObject(i).has("Discount")) {
                                bookDetailTemp.setDiscount(bookInfo.getJSONObject(i).getString("Discount"));
                            }
                            if (bookInfo.getJSONObject(i).has("DiscountAmount")) {
                                bookDetailTemp.setDiscountAmount(bookInfo.getJSONObject(i).getString("DiscountAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("CurrencyCode")) {
                                bookDetailTemp.setCurrencyCode(bookInfo.getJSONObject(i).getString("CurrencyCode"));
                            }
                            bookDetailTemp.setFilePath(bookInfo.getJSONObject(i).getString("FilePath"));
                            tempBooks.add(bookDetailTemp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // Sub-categories are read after the book block, whatever BookStatus said, into
                // subSubCategories, with Id, Name and TotalBooks mapped to id, name and book
                // count. Each entry has its own try, and the whole block has another. A missing
                // SubCategoryStatus or SubCategoryInfo therefore leaves the list empty without
                // losing the books.
                try {
                    JSONArray subCategoriesArray = null;
                    CategoryBean subCategory;
                    if (responseJSON.getJSONObject("Result").getString("SubCategoryStatus").equals("success")) {
                        subCategoriesArray = responseJSON.getJSONArray("SubCategoryInfo");
                        for (int i = 0; i < subCategoriesArray.length(); i++) {
                            try {
                                subCategory = new CategoryBean();
                                subCategory.setCategoryId(subCategoriesArray.getJSONObject(i).getString("Id"));
                                subCategory.setCategoryName(subCategoriesArray.getJSONObject(i).getString("Name"));
                                subCategory.setBooksCount(subCategoriesArray.getJSONObject(i).getString("TotalBooks"));
                                subSubCategories.add(subCategory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("", "sccount GBISC CF : + "+subSubCategories.size());
        return tempBooks;
    }

    /**
     * Reloads a category's books with the chosen filters and returns only the books. Unlike
     * getBooksInSubCategory, it leaves SortList, both sub-category lists, isPrice and
     * filterBoolean untouched. The argument named sortArray is sent as the language property;
     * pricearray, agearray and sort go out as price, age and sort. limit comes from the caller
     * instead of the fixed 100. Returns an empty list on failure or when BookStatus is not
     * success.
     */
    public static ArrayList<BookDetailBean> getBooksInCategorySort(String categoryId, String categoryGroup, String language, String page, String limit, String sortArray, String pricearray, String agearray, String sort, String userId) {
        String result = null;
        JSONArray bookInfo ;
        JSONObject responseJSON;
        ArrayList<BookDetailBean> tempBooks = new ArrayList<BookDetailBean>();
        BookDetailBean bookDetailTemp;
        try {

               SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_BOOKS_IN_CATEGORY);
                request.addProperty("categoryId", categoryId);
                request.addProperty("categoryGroup", categoryGroup);
                request.addProperty("page", page);
                request.addProperty("limit", limit);
                request.addProperty("ip", getIPServicesApiCall());
                request.addProperty("language", sortArray);
                request.addProperty("price", pricearray);
                request.addProperty("age", agearray);
                request.addProperty("sort", sort);
                request.addProperty("search", "");
                request.addProperty("userid", userId);
                result = generalSoapProcess(request, ACTION_GET_BOOKS_IN_CATEGORY, URL).toString();

                if (result != null) {
                    responseJSON = new JSONObject(result);
                    responseJSON = responseJSON.getJSONObject("Output");
                    if (responseJSON.getJSONObject("Result").getString("BookStatus").equals("success")) {
                        bookInfo = responseJSON.getJSONArray("BookInfo");
                        tempBooks.clear();
                        // Only Id, Title, Author, ThumbnailUrl, Description, Action and LaunchDate
                        // are required here; a book missing one of them is skipped. The file type
                        // comes from SampleFileType when present, with no BookType fallback, so it
                        // can differ from the file type the other list methods give the same book.
                        for (int i = 0; i < bookInfo.length(); i++) {
                            try {
                                bookDetailTemp = new BookDetailBean();
                                bookDetailTemp.setId(bookInfo.getJSONObject(i).getString("Id"));
                                bookDetailTemp.setBookName(bookInfo.getJSONObject(i).getString("Title"));
                                bookDetailTemp.setAuthor(bookInfo.getJSONObject(i).getString("Author"));
                                bookDetailTemp.setThumbnailUrl(bookInfo.getJSONObject(i).getString("ThumbnailUrl"));
                                bookDetailTemp.setDescription(bookInfo.getJSONObject(i).getString("Description"));
                                if (bookInfo.getJSONObject(i).has("Category")) {
                                    bookDetailTemp.setCategory(bookInfo.getJSONObject(i).getString("Category"));
                                }
                                bookDetailTemp.setAction(bookInfo.getJSONObject(i).getString("Action"));
                                bookDetailTemp.setLaunchDate(bookInfo.getJSONObject(i).getString("LaunchDate"));

                                if (bookInfo.getJSONObject(i).has("SampleBookStatus")) {
                                    bookDetailTemp.setSampleBookStatus(bookInfo.getJSONObject(i).getString("SampleBookStatus"));
                                }
                                if (bookInfo.getJSONObject(i).has("StarCount")) {
                                    bookDetailTemp.setRating(bookInfo.getJSONObject(i).getString("StarCount"));
                                }
                                if (bookInfo.getJSONObject(i).has("BookType")) {
                                    bookDetailTemp.setBookType(bookInfo.getJSONObject(i).getString("BookType"));
                                }

                                if (bookInfo.getJSONObject(i).has("SampleFileType")) {
                                    bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("SampleFileType"));
                                }

                                if (bookInfo.getJSONObject(i).has("FilePath")) {
                                    bookDetailTemp.setFilePath(bookInfo.getJSONObject(i).getString("FilePath"));
                                }
                                if (bookInfo.getJSONObject(i).has("BookAmount")) {
                                    bookDetailTemp.setBookAmount(bookInfo.getJSONObject(i).getString("BookAmount"));
                                }
                                if (bookInfo.getJSONObject(i).has("OrgBookAmount")) {
                                    bookDetailTemp.setOrgBookAmount(bookInfo.getJSONObject(i).getString("OrgBookAmount"));
                                }
                                if (bookInfo.getJSONObject(i).has("Currency")) {
                                    bookDetailTemp.setCurrency(bookInfo.getJSONObject(i).getString("Currency"));
                                }
                                if (bookInfo.getJSONObject(i).has("Discount")) {
                                    bookDetailTemp.setDiscount(bookInfo.getJSONObject(i).getString("Discount"));
                                }
                                if (bookInfo.getJSONObject(i).has("DiscountAmount")) {
                                    bookDetailTemp.setDiscountAmount(bookInfo.getJSONObject(i).getString("DiscountAmount"));
                                }
                                if (bookInfo.getJSONObject(i).has("CurrencyCode")) {
                                    bookDetailTemp.setCurrencyCode(bookInfo.getJSONObject(i).getString("CurrencyCode"));
                                }

                                tempBooks.add(bookDetailTemp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempBooks;
    }

    /**
     * Searches by keyword and fetches the first page of up to 100 results, sending the IP from
     * getIPServicesApiCall. The status test is an exact, case-sensitive match on success, unlike
     * the equalsIgnoreCase checks in the store and category calls. Returns an empty list on
     * failure.
     */
    public static ArrayList<BookDetailBean> getBooksForSearch(String keyword, String language, String sort) {
        String result;
        JSONArray bookInfo;
        JSONObject responseJSON;
        ArrayList<BookDetailBean> tempBooks = new ArrayList<BookDetailBean>();
        BookDetailBean bookDetailTemp;
        tempBooks.clear();
        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_BOOKS_FOR_SEARCH);
            request.addProperty("key", keyword);
            request.addProperty("page", "1");
            request.addProperty("limit", "100");
            request.addProperty("ip", getIPServicesApiCall());

            result = generalSoapProcess(request, ACTION_GET_BOOKS_FOR_SEARCH, URL).toString();
            if (result != null) {
                responseJSON = new JSONObject(result);
                responseJSON = responseJSON.getJSONObject("Output");
                JSONObject result1 = responseJSON.getJSONObject("Result");
                result = result1.getString("Status");
                if (result.equals("success")) {
                    bookInfo = responseJSON.getJSONArray("BookInfo");
                    // Each book is parsed in its own try. BookType, Category, SampleBookStatus and
                    // FilePath are required here along with the basic fields, and the file type is
                    // set straight from BookType with no SampleFileType fallback.
                    for (int i = 0; i < bookInfo.length(); i++) {
                        try {
                            bookDetailTemp = new BookDetailBean();
                            bookDetailTemp.setId(bookInfo.getJSONObject(i).getString("Id"));
                            bookDetailTemp.setBookName(bookInfo.getJSONObject(i).getString("Title"));
                            bookDetailTemp.setBookType(bookInfo.getJSONObject(i).getString("BookType"));
                            bookDetailTemp.setAuthor(bookInfo.getJSONObject(i).getString("Author"));
                            bookDetailTemp.setThumbnailUrl(bookInfo.getJSONObject(i).getString("ThumbnailUrl"));
                            bookDetailTemp.setDescription(bookInfo.getJSONObject(i).getString("Description"));
                            bookDetailTemp.setCategory(bookInfo.getJSONObject(i).getString("Category"));
                            bookDetailTemp.setAction(bookInfo.getJSONObject(i).getString("Action"));
                            bookDetailTemp.setLaunchDate(bookInfo.getJSONObject(i).getString("LaunchDate"));
                            bookDetailTemp.setSampleBookStatus(bookInfo.getJSONObject(i).getString("SampleBookStatus"));
                            bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("BookType"));
                            bookDetailTemp.setFilePath(bookInfo.getJSONObject(i).getString("FilePath"));
                            if (bookInfo.getJSONObject(i).has("OrgBookAmount")) {
                                bookDetailTemp.setOrgBookAmount(bookInfo.getJSONObject(i).getString("OrgBookAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("Currency")) {
                                bookDetailTemp.setCurrency(bookInfo.getJSONObject(i).getString("Currency"));
                            }
                            if (bookInfo.getJSONObject(i).has("Discount")) {
                                bookDetailTemp.setDiscount(bookInfo.getJSONObject(i).getString("Discount"));
                            }
                            if (bookInfo.getJSONObject(i).has("DiscountAmount")) {
                                bookDetailTemp.setDiscountAmount(bookInfo.getJSONObject(i).getString("DiscountAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("BookAmount")) {
                                bookDetailTemp.setBookAmount(bookInfo.getJSONObject(i).getString("BookAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("CurrencyCode")) {
                                bookDetailTemp.setCurrencyCode(bookInfo.getJSONObject(i).getString("CurrencyCode"));
                            }
                            if (bookInfo.getJSONObject(i).has("BookType")) {
                                bookDetailTemp.setBookType(bookInfo.getJSONObject(i).getString("BookType"));
                            }
                            if (bookInfo.getJSONObject(i).has("StarCount")) {
                                bookDetailTemp.setRating(bookInfo.getJSONObject(i).getString("StarCount"));
                            }
                            tempBooks.add(bookDetailTemp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempBooks;
    }

    /**
     * Fetches the top category list and passes the raw reply to AELUtil.setPreference under
     * STRING_DBSTORE_CategoryList, with BOOL_DBSTORE_CategoryList set true. The reply is stored
     * before it is parsed, so the stored text is the reply as received whether or not its Status
     * is success. This method does not read the stored copy back; every call asks the network.
     */
    public static ArrayList<CategoryBean> getTopCategory() {
            String result = null;
            ArrayList<CategoryBean> tempCategories = new ArrayList<CategoryBean>();

            CategoryBean categoryBean;

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_TOP_CATEGORY);
                result = generalSoapProcess(request, ACTION_TOP_CATEGORY, URL);
                AELUtil.setPreference(mContext, "STRING_DBSTORE_CategoryList", result);
                AELUtil.setPreference(mContext, "BOOL_DBSTORE_CategoryList", true);

                JSONObject responseJSON = new JSONObject(result);
                responseJSON = responseJSON.getJSONObject("Output");
                if (responseJSON.getJSONObject("Result").getString("Status").equalsIgnoreCase("success")) {

                JSONArray categories = responseJSON.getJSONArray("Categories");
                // Each category is parsed in its own try. CategoryGroup is read with a capital C
                // here, whereas getCategory reads categoryGroup, so the two operations' replies
                // are not interchangeable.
                for (int i = 0; i < categories.length(); i++) {
                    try {
                        categoryBean = new CategoryBean();
                        categoryBean.setCategoryId(categories.getJSONObject(i).getString("CategoryId"));
                        categoryBean.setCategoryName(categories.getJSONObject(i).getString("CategoryName"));
                        categoryBean.setCategoryGroup(categories.getJSONObject(i).getString("CategoryGroup"));
                        tempCategories.add(categoryBean);

                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tempCategories;
        }

    /**
     * Lists all stores, with no paging. There is no per-store try, so a store missing Id, Name,
     * StoreUrl, StoreLogo, BooksCount or UserId ends the loop, and only the stores before it are
     * kept. Returns an empty list on failure or a non-success status.
     */
    public static ArrayList<StoreBean> getStoreList() {
        String result = null;
        ArrayList<StoreBean> tempStoreArrlist = new ArrayList<>();
        StoreBean storeBean;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_STORE_LIST);
            result = generalSoapProcess(request, ACTION_STORE_LIST, URL);
            JSONObject responseJSON = new JSONObject(result);
            responseJSON = responseJSON.getJSONObject("Output");
            if (responseJSON.getJSONObject("Result").getString("Status").equalsIgnoreCase("success")) {
                JSONArray stores = responseJSON.getJSONArray("StoreDetails");
                for (int i = 0; i < stores.length(); i++) {
                    storeBean = new StoreBean();
                    storeBean.setId(stores.getJSONObject(i).getString("Id"));
                    storeBean.setName(stores.getJSONObject(i).getString("Name"));
                    storeBean.setStoreURL(stores.getJSONObject(i).getString("StoreUrl"));
                    storeBean.setStoreLogo(stores.getJSONObject(i).getString("StoreLogo"));
                    storeBean.setBooksCount(stores.getJSONObject(i).getString("BooksCount"));
                    storeBean.setUserId(stores.getJSONObject(i).getString("UserId"));
                    tempStoreArrlist.add(storeBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempStoreArrlist;
    }

    /**
     * Parses the reply exactly like getStoreList, for one page of the top stores. The paging keys
     * are sent as Page and Size with capitals, whereas getFullStoreList sends page and size in
     * lower case.
     */
    public static ArrayList<StoreBean> getTopStoreList(String page, String size) {
        String result = null;

        ArrayList<StoreBean> tempStoreArrlist = new ArrayList<StoreBean>();

        StoreBean storeBean;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_TOP_STORE_LIST);
            request.addProperty("Page", page);
            request.addProperty("Size", size);
            result = generalSoapProcess(request, ACTION_TOP_STORE_LIST, URL);
            JSONObject responseJSON = new JSONObject(result);
            responseJSON = responseJSON.getJSONObject("Output");
            JSONObject rsltJSON = responseJSON.getJSONObject("Result");
            String status = rsltJSON.getString("Status");
            if (status.equalsIgnoreCase("success")){
                JSONArray stores = responseJSON.getJSONArray("StoreDetails");
                for(int i=0;i<stores.length();i++){

                    storeBean = new StoreBean();
                    storeBean.setId(stores.getJSONObject(i).getString("Id"));
                    storeBean.setName(stores.getJSONObject(i).getString("Name"));
                    storeBean.setStoreURL(stores.getJSONObject(i).getString("StoreUrl"));
                    storeBean.setStoreLogo(stores.getJSONObject(i).getString("StoreLogo"));
                    storeBean.setBooksCount(stores.getJSONObject(i).getString("BooksCount"));
                    storeBean.setUserId(stores.getJSONObject(i).getString("UserId"));
                    tempStoreArrlist.add(storeBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempStoreArrlist;
    }

    /**
     * One page of the full store list, parsed exactly like getTopStoreList, including stopping at
     * the first incomplete store.
     */
    public static ArrayList<StoreBean> getFullStoreList(String page, String size) {
        String result = null;

        ArrayList<StoreBean> tempStoreArrlist = new ArrayList<StoreBean>();
        StoreBean storeBean;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_FULL_STORE_LIST);
            request.addProperty("page", page);
            request.addProperty("size", size);
            result = generalSoapProcess(request, ACTION_FULL_STORE_LIST, URL);
            JSONObject responseJSON = new JSONObject(result);
            responseJSON = responseJSON.getJSONObject("Output");
            JSONObject rsltJSON = responseJSON.getJSONObject("Result");
            String status = rsltJSON.getString("Status");
            if (status.equalsIgnoreCase("success")){
                JSONArray stores = responseJSON.getJSONArray("StoreDetails");
                for(int i=0;i<stores.length();i++){

                    storeBean = new StoreBean();
                    storeBean.setId(stores.getJSONObject(i).getString("Id"));
                    storeBean.setName(stores.getJSONObject(i).getString("Name"));
                    storeBean.setStoreURL(stores.getJSONObject(i).getString("StoreUrl"));
                    storeBean.setStoreLogo(stores.getJSONObject(i).getString("StoreLogo"));
                    storeBean.setBooksCount(stores.getJSONObject(i).getString("BooksCount"));
                    storeBean.setUserId(stores.getJSONObject(i).getString("UserId"));
                    tempStoreArrlist.add(storeBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempStoreArrlist;
    }

    /**
     * Builds the home page sliders from either a stored or a fresh HomepageContent reply. On
     * success the banners are set to null and only the slider details are filled; otherwise the
     * bean is returned as newly constructed.
     */
    public static HomePageContentBean getHomePageContent() {
        String result = null;

        JSONObject responseJSON;

        HomePageContentBean homePageContentBean = new HomePageContentBean();

        try {
            // The stored copy is used only when Common.BOOL_DBSTORE_CHANGE is false and
            // BOOL_DBSTORE_HomepageContent is true; otherwise the network is asked and its reply
            // is stored. If the flag is set but the stored text is missing, the empty default
            // fails in the JSONObject constructor, which sends control to the catch below.
            if (!Common.BOOL_DBSTORE_CHANGE && AELUtil.getPreference(mContext, "BOOL_DBSTORE_HomepageContent", false)) {
                Log.v("DBSTORE_boolean ", "1993 " + Common.BOOL_DBSTORE_CHANGE);
                result = AELUtil.getPreference(mContext, "STRING_DBSTORE_HomepageContent", "");
            } else {
                Log.v("DBSTORE_boolean ", "1982 " + Common.BOOL_DBSTORE_CHANGE);
                SoapObject request = new SoapObject(NAMESPACE, METHOD_HOME_PAGE_CONTENT);
                request.addProperty("count", "100S");
                result = generalSoapProcess(request, ACTION_HOME_PAGE_CONTENT, URL);
                AELUtil.setPreference(mContext, "STRING_DBSTORE_HomepageContent", result);
                AELUtil.setPreference(mContext, "BOOL_DBSTORE_HomepageContent", true);
            }

            responseJSON = new JSONObject(result);
            responseJSON = responseJSON.getJSONObject("Output");
            if (responseJSON.getJSONObject("Result").getString("Status").equalsIgnoreCase("success")) {

            homePageContentBean.setBanners(null);

            ArrayList<SliderDetailBean> sliderDetails = new ArrayList<>();
                SliderDetailBean details;
                BookDetailBean sliderBook;

                JSONArray sliders = responseJSON.getJSONArray("SliderDetails");
                // A slider without a BookInfo array throws out of this loop to the catch, so no
                // slider details are set for this call. Books inside a slider are parsed one at a
                // time, and only a broken book is skipped. Each book gets only Id, Title,
                // ThumbnailUrl and Author.
                for (int i = 0; i < sliders.length(); i++) {
                    details = new SliderDetailBean();
                    details.setId(sliders.getJSONObject(i).getString("Id"));
                    details.setSliderName(sliders.getJSONObject(i).getString("SliderName"));

                    JSONArray booksdetails = sliders.getJSONObject(i).getJSONArray("BookInfo");
                    for (int j = 0; j < booksdetails.length(); j++) {
                        try {
                            sliderBook = new BookDetailBean();
                            sliderBook.setId(booksdetails.getJSONObject(j).getString("Id"));
                            sliderBook.setBookName(booksdetails.getJSONObject(j).getString("Title"));
                            sliderBook.setThumbnailUrl(booksdetails.getJSONObject(j).getString("ThumbnailUrl"));
                            sliderBook.setAuthor(booksdetails.getJSONObject(j).getString("Author"));
                            details.getSliderBooks().add(sliderBook);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    sliderDetails.add(details);

                }
                homePageContentBean.setSliderDetails(sliderDetails);
            }
        } catch (Exception e) {
            // The stored or received content could not be read: fetch it again and refresh the stored copy
            SoapObject request = new SoapObject(NAMESPACE, METHOD_HOME_PAGE_CONTENT);
            request.addProperty("count", "100S");
            // The reply fetched here is stored but not parsed. This call still returns a bean
            // without slider details, and a later call with BOOL_DBSTORE_CHANGE clear reads the
            // refreshed copy.
            result = generalSoapProcess(request, ACTION_HOME_PAGE_CONTENT, URL);
            AELUtil.setPreference(mContext, "STRING_DBSTORE_HomepageContent", result);
            AELUtil.setPreference(mContext, "BOOL_DBSTORE_HomepageContent", true);
            e.printStackTrace();
        }

        return homePageContentBean;
    }

    /**
     * Builds the selected store's page from the StorePageContent reply. Common.selectedStore must
     * be set: its user id is sent as id and its books count as count. A null store throws into the
     * catch, and an empty bean is returned. The status check is case-sensitive.
     */
    public static HomePageContentBean getStorePageContent() {
        String result = null;

        JSONObject responseJSON;

        ArrayList<BannerBean> bannerDetailsBeans;
        HomePageContentBean homePageContentBean = new HomePageContentBean();
        BannerBean bannerDetailsBean;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_STORE_PAGE_CONTENT);
            request.addProperty("id", Common.selectedStore.getUserId());
            request.addProperty("count", Common.selectedStore.getBooksCount());
            result = generalSoapProcess(request, ACTION_STORE_PAGE_CONTENT, URL).toString();
            if (result != null) {
                responseJSON = new JSONObject(result);
                responseJSON = responseJSON.getJSONObject("Output");
                JSONObject result1 = responseJSON.getJSONObject("Result");
                result = result1.getString("Status");
                if (result.equals("success")) {
                   // Banners are optional: they are read only when StoreBannerStatus is success,
                   // and otherwise the bean's banners are left unset.
                   if( responseJSON.getJSONObject("Result").getString("StoreBannerStatus").equals("success")){
                    bannerDetailsBeans = new ArrayList<>();
                        JSONArray tempbannerDetailArr = responseJSON.getJSONArray("StoreBanner");
                        for (int i = 0; i < tempbannerDetailArr.length(); i++) {
                            bannerDetailsBean = new BannerBean();
                            bannerDetailsBean.setId(tempbannerDetailArr.getJSONObject(i).getString("Id"));
                            bannerDetailsBean.setUrl(tempbannerDetailArr.getJSONObject(i).getString("Url"));
                            bannerDetailsBeans.add(bannerDetailsBean);
                        }
                        homePageContentBean.setBanners(bannerDetailsBeans);

                   }

                    // Slider menus and slider details have no per-item try, so the first missing
                    // key stops parsing and the bean keeps only what was set before it. For
                    // example, with banners present but StoreSliderMenu missing, the bean holds
                    // banners only.
                    ArrayList<SliderMenuBean> sliderMenus = new ArrayList<>();
                    SliderMenuBean sliderMenuBean;
                    JSONArray sliderMenuArr = responseJSON.getJSONArray("StoreSliderMenu");
                    for (int i = 0; i < sliderMenuArr.length(); i++) {
                        sliderMenuBean = new SliderMenuBean();
                        sliderMenuBean.setId(sliderMenuArr.getJSONObject(i).getString("Id"));
                        sliderMenuBean.setSliderMenuName(sliderMenuArr.getJSONObject(i).getString("StoreSliderName"));
                        sliderMenus.add(sliderMenuBean);
                    }
                    homePageContentBean.setSliderMenus(sliderMenus);

                    ArrayList<SliderDetailBean> sliderDetails = new ArrayList<>();
                    SliderDetailBean details;
                    BookDetailBean sliderBook;

                    JSONArray sliders = responseJSON.getJSONArray("StoreSliderDetails");
                    for (int i = 0; i < sliders.length(); i++) {
                        details = new SliderDetailBean();
                        details.setId(sliders.getJSONObject(i).getString("Id"));
                        details.setSliderName(sliders.getJSONObject(i).getString("StoreSliderName"));

                        // Store slider books use their own key names: ThumbImage for the
                        // thumbnail, plus Rating and Price, which the home page sliders do not
                        // read.
                        JSONArray booksdetails = sliders.getJSONObject(i).getJSONArray("StoreSliderBooks");
                        for (int j = 0; j < booksdetails.length(); j++) {
                            sliderBook = new BookDetailBean();
                            sliderBook.setId(booksdetails.getJSONObject(j).getString("Id"));
                            sliderBook.setBookName(booksdetails.getJSONObject(j).getString("Title"));
                            sliderBook.setThumbnailUrl(booksdetails.getJSONObject(j).getString("ThumbImage"));
                            sliderBook.setAuthor(booksdetails.getJSONObject(j).getString("Author"));
                            sliderBook.setRating(booksdetails.getJSONObject(j).getString("Rating"));
                            sliderBook.setPrice(booksdetails.getJSONObject(j).getString("Price"));
                            details.getSliderBooks().add(sliderBook);
                        }

                        sliderDetails.add(details);

                    }
                    homePageContentBean.setSliderDetails(sliderDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homePageContentBean;
    }

    /**
     * Asks the server to add a free book to the user's library. For both success and error
     * statuses the return value is the Result's ErrorMessage text, and any other status returns
     * the raw reply. A failed call returns null, while a reply that fails to parse returns its raw
     * text, because the text is assigned before parsing starts.
     */
    public static String getAddFreeBookToLibrary(String bookId, String userId) {
        String result = null;

        JSONObject responseJSON;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_ADD_FREE_BOOK_TO_LIBRARY);
            request.addProperty("bookId", bookId);
            request.addProperty("userId", userId);
            result = generalSoapProcess(request, ACTION_ADD_FREE_BOOK_TO_LIBRARY, URL).toString();
            if (result != null) {
                responseJSON = new JSONObject(result);
                responseJSON = responseJSON.getJSONObject("Output");
                if (responseJSON.getJSONObject("Result").getString("Status").equals("success")) {
                    result = responseJSON.getJSONObject("Result").getString("ErrorMessage");
                }
                else if (responseJSON.getJSONObject("Result").getString("Status").equals("error")) {
                    result = responseJSON.getJSONObject("Result").getString("ErrorMessage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads one book's detail page, sending bookId, userId, bookType and the IP from
     * getIPServicesApiCall. BookInfo is read before Status is checked, so a reply without BookInfo
     * yields the empty bean even when its status is error. The returned bean is never null; on
     * failure it is empty, or filled only up to the key that was missing.
     */
    public static BookDetailBean getBookDetails(String bookId, String userId, String bookType)
    {
        String result = null;
        JSONObject jsondata = null;
        JSONObject jsonObject;
        JSONArray jsonArray;
        BookDetailBean detailBeans = new BookDetailBean();
        ArrayList<ReviewBean> reviewBeans = new ArrayList<>();
        ReviewBean details;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_BOOK_DETAIL);
            request.addProperty("bookId", bookId);
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("userId", userId);
            request.addProperty("bookType", bookType);
            result = generalSoapProcess(request, ACTION_BOOK_DETAIL, URL).toString();
            if (result != null) {
                jsondata = new JSONObject(result);
                jsondata = jsondata.getJSONObject("Output");
                jsonObject = jsondata.getJSONObject("BookInfo");
                if (jsondata.getJSONObject("Result").getString("Status").equals("success")) {
                    // Reviews are read only when ReviewBookInfoStatus is success. There is no
                    // per-review try, so a review missing Time, Rating, ReviewTitle, Review or
                    // UserName aborts the rest of the method and leaves the bean without even a
                    // review list. Otherwise the review list is set even when empty, so callers
                    // get an empty list rather than the bean's default.
                    if (jsonObject.getString("ReviewBookInfoStatus").equalsIgnoreCase("success")) {
                        jsonArray = jsonObject.getJSONArray("ReviewBookInfo");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                details = new ReviewBean();
                                details.setDate(jsonArray.getJSONObject(i).getString("Time"));
                                details.setRevRating(jsonArray.getJSONObject(i).getString("Rating"));
                                details.setRevTitle(jsonArray.getJSONObject(i).getString("ReviewTitle"));
                                details.setRevContent(jsonArray.getJSONObject(i).getString("Review"));
                                details.setRevUserName(jsonArray.getJSONObject(i).getString("UserName"));
                                reviewBeans.add(details);

                            }
                            Log.d(""," val 0 "+reviewBeans.size());
                        }else {
                            Log.d(""," val 0");
                        }
                    } else if (jsonObject.getString("ReviewBookInfoStatus").equalsIgnoreCase("error")) {
                        Log.d(""," No Review");
                    }

                    detailBeans.setReviewList(reviewBeans);

                        detailBeans.setId(jsonObject.getString("Id"));
                        detailBeans.setBookName(jsonObject.getString("Title"));
                        detailBeans.setDescription(jsonObject.getString("Description"));
                        detailBeans.setAuthor(jsonObject.getString("Author"));
                    // Collection books are mapped by Gson from each element's JSON text onto
                    // CollectionBookBean fields, and only when CollectionInfo exists and BookType
                    // equals collection ignoring case. Because of short-circuiting, BookType is
                    // read at this point only when CollectionInfo is present.
                    if (jsonObject.has("CollectionInfo") && jsonObject.getString("BookType").equalsIgnoreCase("collection")) {
                        JSONArray collectionBookArr = jsonObject.getJSONArray("CollectionInfo");
                        Gson gson = new Gson();
                        ArrayList<CollectionBookBean> collectionBookBeans = new ArrayList<>();
                        for (int i = 0; i < collectionBookArr.length(); i++) {
                            CollectionBookBean nBook = gson.fromJson(collectionBookArr.getJSONObject(i).toString(), CollectionBookBean.class);
                            collectionBookBeans.add(nBook);
                        }
                        detailBeans.setCollectionInfo(collectionBookBeans);
                    }
                        detailBeans.setBookStatus(jsonObject.getString("BookStatus"));
                        detailBeans.setAction(jsonObject.getString("Action"));
                        detailBeans.setLaunchDate(jsonObject.getString("LaunchDate"));
                        detailBeans.setThumbnailUrl(jsonObject.getString("ThumbnailUrl"));
                        if (jsonObject.has("Discount")) {
                            detailBeans.setDiscount(jsonObject.getString("Discount"));
                        }
                        if (jsonObject.has("DiscountAmount")) {
                            detailBeans.setDiscountAmount(jsonObject.getString("DiscountAmount"));
                        }

                        if (jsonObject.has("BookAmount")) {
                            detailBeans.setBookAmount(jsonObject.getString("BookAmount"));
                        }
                        if (jsonObject.has("Currency")) {
                            detailBeans.setCurrency(jsonObject.getString("Currency"));
                        }
                        if (jsonObject.has("CurrencyCode")) {
                            detailBeans.setCurrencyCode(jsonObject.getString("CurrencyCode"));
                        }

                        if (jsonObject.has("OrgBookAmount")) {
                            detailBeans.setOrgBookAmount(jsonObject.getString("OrgBookAmount"));
                        }
                        if (jsonObject.has("SampleBookStatus")) {
                            detailBeans.setSampleBookStatus(jsonObject.getString("SampleBookStatus"));
                        }
                        if (jsonObject.has("Category")) {
                            detailBeans.setCategory(jsonObject.getString("Category"));
                        }
                        // BookType is required and decides the file type: a non-empty BookType is
                        // used as is; otherwise SampleFileType is used, and it must then exist.
                        detailBeans.setBookType(jsonObject.getString("BookType"));
                        if(!jsonObject.getString("BookType").equals("")){
                            detailBeans.setFileType(jsonObject.getString("BookType"));
                        }else {
                            detailBeans.setFileType(jsonObject.getString("SampleFileType"));
                        }
                        if (jsonObject.has("FilePath")) {
                            detailBeans.setFilePath(jsonObject.getString("FilePath"));
                        }
                        // StarCount is read last and is required. A book without it keeps every
                        // other field but has no rating, because the exception ends the method
                        // after the earlier setters have run.
                        detailBeans.setRating(jsonObject.getString("StarCount"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return detailBeans;
    }

    /**
     * Accessors for the static isPrice flag; they touch no other state.
     */
    public static boolean isPrice() {
        return isPrice;
    }

    public static void setPrice(boolean price) {
        isPrice = price;
    }
    /**
     * Saves billing details for the user, sent as one BillingInfo string. Unlike most calls here,
     * a failure comes back as text: the caught exception's localized message replaces the reply. A
     * failed transport call therefore returns the message of the NullPointerException raised by
     * toString on null, which may itself be null.
     */
    public String saveAndContinue(String userId, String billingInfo){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_SAVE_AND_CONTINUE);
        try {
            request.addProperty("userId", userId);
            request.addProperty("BillingInfo", billingInfo);
            result = generalSoapProcess(request, ACTION_SAVE_AND_CONTINUE, URL).toString();
        }catch (Exception e){
            result = e.getLocalizedMessage();
        }
        return result;
    }
    /**
     * Sends the id, email and name from a Google sign-in to the GoogleAuthentication operation and
     * returns the raw reply. There is no toString call, so a failed request simply returns null.
     */
    public String googleAuthenticationSignIn(String googleId, String googleEmailId, String googleName){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_Google_Authentication);
        try {
            request.addProperty("authenticationId", googleId);
            request.addProperty("email", googleEmailId);
            request.addProperty("username", googleName);
            result= generalSoapProcess(request, ACTION__Google_Authentication, URL);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches content by id from ContentManagement and returns the raw reply, or null on failure.
     */
    public String ContentManagement(String id){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_CONTENT_MANAGEMENT);
        try{
            request.addProperty("id",id);
            result = generalSoapProcess(request,ACTION_CONTENT_MANAGEMENT, URL);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Logs in with the Email and Password properties, capitalised as sent, and returns the raw
     * reply for the caller to parse, or null when the call fails.
     */
    public String loginServicesApiCall_Lektz(String email, String password) {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, LektzService.METHOD_LOGIN);
            request.addProperty("Email", email);
            request.addProperty("Password", password);
            result = generalSoapProcess(request, LektzService.ACTION_LOGIN, URL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same properties as buyBookDetails plus CurrencyCode, sent to OrderSummaryNew. As in
     * saveAndContinue, a failure returns the caught exception's localized message, so a non-JSON
     * string can come back where callers expect a reply.
     */
    public String OrderSummaryNew(String bookId, String userId, String currencyId, String currencyCode){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_WALLET_LOYALITY);
        try {
            request.addProperty("bookId", bookId);
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("userId", userId);
            request.addProperty("currencyId", currencyId);
            request.addProperty("CurrencyCode",currencyCode);
            result = generalSoapProcess(request, ACTION_WALLET_LOYALITY, URL).toString();
        }catch (Exception e){
            result = e.getLocalizedMessage();
        }
        return result;
    }
    /**
     * Fetches the user's stored billing details. Exceptions are dropped without logging, so the
     * only sign of failure is a null result.
     */
    public String getDetailsBilling(String userId){
        String result= null;
        SoapObject request= new SoapObject(NAMESPACE, METHOD_FETCH_BILLING_USER_DETAILS);
        try{
            request.addProperty("userId",userId);
            result = generalSoapProcess(request,ACTION_FETCH_BILLING_USER_DETAILS,URL).toString();
        }catch (Exception e){
        }
        return result;
    }
    /**
     * Sends no properties and returns the DefaultCountry reply; a failure returns null with
     * nothing logged.
     */
    public String getCountryCode(){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE ,METHOD_FETCH_COUNTRYCODE);
        try{
            result = generalSoapProcess(request,ACTION_FETCH_COUNTRY_DETAILS , URL).toString();
        }catch (Exception e){
        }
        return result;
    }

    /**
     * Requests the user's books. userId is sent as an int property, and the MAC address comes from
     * AELUtil.getMacAddress, which is given mContext, so an instance must have been constructed
     * with a context. Returns the raw UserBooks reply, or null.
     */
    public String bookDetailsServicesApiCall(int userId) {
        // Create request
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_BOOK_DETAILS);

        try {
            request.addProperty("UserId", userId);
            request.addProperty("macId", AELUtil.getMacAddress(mContext));
            result = generalSoapProcess(request, ACTION_BOOK_DETAILS, URL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests the complaint types for one feedback id and returns the raw reply, or null on
     * failure.
     */
    public String getFeedBackType(String feedbackId){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_TYPESCOMPLAINTS);
        try{
            request.addProperty("feedbackId",feedbackId);
            result = generalSoapProcess(request, ACTION_TYPESCOMPLAINTS, URL).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Registers a complaint whose whole content is the JSON text passed in, sent under JsonData;
     * the caller builds that text.
     */
    public String postFeedBackType(String feedpack){
        String result = null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_REGISTERCOMPLAINT);
        try{
            request.addProperty("JsonData",feedpack);
            result = generalSoapProcess(request, ACTION_REGISTERCOMPLAINT, URL).toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    // Get Nature Complaint
    public String getFeedNatureServicesApiCall() {
        // Create request
        String result = null;
        // Fetches the nature-of-complaint list with no properties and returns the raw reply, or
        // null.
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NATURECOMPLAINT);
            result = generalSoapProcess(request, ACTION_NATURECOMPLAINT, URL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    // Get Default Books

    public String defaultLibraryBooksServicesApiCall() {
        // Create request
        String result = null;
        // Fetches the default library books with no properties and returns the raw reply, or null.
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_DEFAULT_LIBRARY_BOOKS);
            result = generalSoapProcess(request, ACTION_DEFAULT_LIBRARY_BOOKS, URL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pushes local sync data to UpdateDataSync as one JsonData string built by the caller, and
     * returns the raw reply or null.
     */
    public String DataSyncWithServer(String jsnodata) {
        // Create request
        String result = null;
        try {
           SoapObject request = new SoapObject(NAMESPACE, METHOD_UPDATE_DATA_SYNC);
           request.addProperty("JsonData", jsnodata);
            result = generalSoapProcess(request, ACTION_UPDATE_DATA_SYNC, URL).toString();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }
    /**
     * ServerTime takes no properties; the raw reply is returned and the caller parses the time
     * from it.
     */
    public String getServerTimeServicesApiCall() {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_SERVER_TIME);
            Log.i("Rat","serverapicall");
            result = generalSoapProcess(request, ACTION_SERVER_TIME, URL).toString();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }
    /**
     * Sends the caller's jsonData string to the deleteBookSync operation and returns the raw
     * reply, or null.
     */
    public String deleteExpiredBookSync(String jsonData) {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_DELETE_BOOK_SYNC);
            request.addProperty("jsonData", jsonData);
            result = generalSoapProcess(request, ACTION_DELETE_SYNC, URL).toString();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }
    /**
     * Builds the same request as deleteExpiredBookSync, with the same operation, action and
     * jsonData property; the two differ only in which caller uses them.
     */
    public String deleteRefundSync(String jsonData) {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_DELETE_BOOK_SYNC);
            request.addProperty("jsonData", jsonData);
            result = generalSoapProcess(request, ACTION_DELETE_SYNC, URL).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Pulls sync data for one user and one book. UserId is sent as an int and BookId as text.
     */
    public String GetDataSyncFromServer(int userId,String bookId ) {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_DATA_SYNC);
            request.addProperty("UserId", userId);
            request.addProperty("BookId", bookId);
            result = generalSoapProcess(request, ACTION_GET_DATA_SYNC, URL).toString();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }
     /**
      * Reports a download to UserSync with the book id, order id, user id, MAC address, device
      * name and sync number, all supplied by the caller; it does not read mContext. There is no
      * toString call, so a failure returns null without a second exception.
      */
     public String DownloadSyncProcess(String id,String OrderId, int userId, String macId, String deviceName, int sync) {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_USER_SYNC);
            AELUtil.log("BookId"+id+"UserId"+userId+"MacId"+macId+"DeviceName"+deviceName+"Order Id"+OrderId);
            request.addProperty("Id", id);
            request.addProperty("orderId", OrderId);
            request.addProperty("userId",userId);
            request.addProperty("macId", macId);
            request.addProperty("deviceName", deviceName);
            request.addProperty("sync", sync);
            result = generalSoapProcess(request, ACTION_USER_SYNC, URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Redeems a card code and pin for the user through BookRedemption. It sends the ip the caller
     * supplies rather than fetching one, and writes only the user id and ip to the log.
     */
    public String RedeemAsync(String CardNumber,String PinNumber,String Id,String ip ) {
        // Create request
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_REDEEM_BOOK);
            AELUtil.log("UserId"+Id+"IP"+ip);
            request.addProperty("code", CardNumber);
            request.addProperty("pin", PinNumber);
            request.addProperty("userid", Id);
            request.addProperty("ip", ip);
            result = generalSoapProcess(request, ACTION_REDEEM_BOOK, URL);

        } catch (Exception e) {
           e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the books of one collection for a user and order. AELUtil.getMacAddress(mContext) is
     * called twice, once for the request property and once for the log line.
     */
    public String userCollectionBooks(int UserId,String collectionbookId,String orderId){
        String result= null;
        SoapObject request = new SoapObject(NAMESPACE,METHOD_COLLECTIONS_BOOKS);
        try {
            request.addProperty("userId",UserId);
            request.addProperty("collectionBookId",collectionbookId);
            request.addProperty("orderId",orderId);
            request.addProperty("macId",AELUtil.getMacAddress(mContext));
            AELUtil.log("UserId"+UserId+"CollectionBookId"+collectionbookId+"OrderId"+orderId+"MacId"+ AELUtil.getMacAddress(mContext));
            result = generalSoapProcess(request, ACTION_COLLECTION_BOOKS,URL);
        }catch (Exception e){
           e.printStackTrace();
        }
        return result;
    }



        /**
         * Instance counterpart of getBooksInSubCategory for a category: same request with a fixed
         * limit of 100 and empty filters, and the same SortList, isPrice and filterBoolean
         * updates, but sub-categories go into subcategories. Here the sub-categories, the Button
         * row and the books are read whatever BookStatus says, and none of them has a surrounding
         * try. A missing SubCategoryStatus or BookInfo therefore ends the parse through the outer
         * catch, keeping only what was built before it.
         */
        public ArrayList<BookDetailBean> getBooksInCategory(String categoryId, String categoryGroup, String language, String page, String sort, String userId) {
        String result = null;
        JSONObject responseJSON;
        ArrayList<BookDetailBean> tempBooks = new ArrayList<BookDetailBean>();
        subcategories.clear();
        SortList.clear();
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_GET_BOOKS_IN_CATEGORY);
            request.addProperty("categoryId", categoryId);
            request.addProperty("categoryGroup", categoryGroup);
            request.addProperty("page", page);
            request.addProperty("limit", "100");
            request.addProperty("ip", getIPServicesApiCall());
            request.addProperty("language", "");
            request.addProperty("price", "");
            request.addProperty("age", "");
            request.addProperty("sort", "");
            request.addProperty("search", "");
            request.addProperty("userid", userId);

                result = generalSoapProcess(request, ACTION_GET_BOOKS_IN_CATEGORY, URL).toString();
                if (result != null) {
                    responseJSON = new JSONObject(result);
                    responseJSON = responseJSON.getJSONObject("Output");
                    if (responseJSON.getJSONObject("Result").getString("PriceStatus").equals("success")){
                        setPrice(true);
                    }else {
                        setPrice(false);
                    }
                    if (responseJSON.getJSONObject("Result").getString("SortStatus").equals("success") ||
                            responseJSON.getJSONObject("Result").getString("LanguageStatus").equals("success")||
                            responseJSON.getJSONObject("Result").getString("PriceStatus").equals("success")||
                            responseJSON.getJSONObject("Result").getString("AgeStatus").equals("success")){
                        HomeCategoryFragment.filterBoolean= false;
                    }else {
                        HomeCategoryFragment.filterBoolean= true;
                    }

                    if (responseJSON.getJSONObject("Result").getString("BookStatus").equals("success")) {
                        JSONArray sortarray = null;
                        try {
                            if (responseJSON.getJSONObject("Result").getString("SortStatus").equals("success")) {
                                sortarray = responseJSON.getJSONArray("SortInfo");
                                StoreFilterBean sortList = new StoreFilterBean();
                                sortList.setSortInt(sortarray.length());
                                sortList.setId("");
                                sortList.setName("Sort");
                                sortList.setTotalBooksCount("");
                                sortList.setType("");
                                SortList.add(sortList);
                                sortInt = sortarray.length();
                                for (int L = 0; L < sortarray.length(); L++) {
                                    try {
                                        sortList = new StoreFilterBean();
                                        sortList.setSortInt(sortarray.length());
                                        sortList.setId(sortarray.getJSONObject(L).getString("Id"));
                                        sortList.setName(sortarray.getJSONObject(L).getString("Name"));
                                        sortList.setTotalBooksCount("");
                                        sortList.setType("SortInfo");
                                        SortList.add(sortList);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONArray langaugearray = null;
                        try {
                            if (responseJSON.getJSONObject("Result").getString("LanguageStatus").equals("success")) {
                                langaugearray = responseJSON.getJSONArray("LanguageInfo");
                                StoreFilterBean langaugearrayList = new StoreFilterBean();
                                langaugearrayList.setSortInt(sortarray.length());
                                langaugearrayList.setId("");
                                langaugearrayList.setName("Filter");
                                langaugearrayList.setTotalBooksCount("");
                                langaugearrayList.setType("");
                                SortList.add(langaugearrayList);
                                langaugearrayList = new StoreFilterBean();
                                langaugearrayList.setSortInt(sortarray.length());
                                langaugearrayList.setId("");
                                langaugearrayList.setName("Language");
                                langaugearrayList.setTotalBooksCount("");
                                langaugearrayList.setType("");
                                SortList.add(langaugearrayList);

                                for (int L = 0; L < langaugearray.length(); L++) {
                                    try {
                                        langaugearrayList = new StoreFilterBean();
                                        langaugearrayList.setLanguageInt(langaugearray.length());
                                        langaugearrayList.setId(langaugearray.getJSONObject(L).getString("Id"));
                                        langaugearrayList.setName(langaugearray.getJSONObject(L).getString("Name"));
                                        langaugearrayList.setTotalBooksCount(langaugearray.getJSONObject(L).getString("TotalBooks"));
                                        langaugearrayList.setType("LanguageInfo");
                                        SortList.add(langaugearrayList);
                                    } catch (Exception e) {

                                    }

                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        JSONArray pricearray = null;

                        try {

                            StoreFilterBean pricearraylist = new StoreFilterBean();
                            pricearraylist.setSortInt(sortarray.length());
                            pricearraylist.setId("");
                            pricearraylist.setName("Price");
                            pricearraylist.setTotalBooksCount("");
                            pricearraylist.setType("");
                            SortList.add(pricearraylist);
                            if (responseJSON.getJSONObject("Result").getString("PriceStatus").equals("success")) {
                                pricearray = responseJSON.getJSONArray("PriceInfo");
                                for (int L = 0; L < pricearray.length(); L++) {
                                    try {
                                        pricearraylist = new StoreFilterBean();
                                        // Price and age option rows store their counts with
                                        // setSortInt here, whereas getBooksInSubCategory uses
                                        // setpriceInt and setAgeInt. Code that reads those count
                                        // fields from SortList sees different values depending on
                                        // which method filled it.
                                        pricearraylist.setSortInt(pricearray.length());
                                        pricearraylist.setId(pricearray.getJSONObject(L).getString("Id"));
                                        pricearraylist.setName(pricearray.getJSONObject(L).getString("Name"));
                                        pricearraylist.setTotalBooksCount(pricearray.getJSONObject(L).getString("TotalBooks"));
                                        pricearraylist.setType("PriceInfo");
                                        SortList.add(pricearraylist);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } catch (Exception e) {

                        }
                        JSONArray agearray = null;
                        if (responseJSON.getJSONObject("Result").getString("AgeStatus").equals("success")) {
                            agearray = responseJSON.getJSONArray("AgeInfo");
                            StoreFilterBean agearrayList = new StoreFilterBean();
                            agearrayList.setSortInt(sortarray != null ? sortarray.length() : 0);
                            agearrayList.setId("");
                            agearrayList.setName("Age");
                            agearrayList.setTotalBooksCount("");
                            agearrayList.setType("");
                            SortList.add(agearrayList);

                            for (int l = 0; l < agearray.length(); l++) {
                                try {
                                    agearrayList = new StoreFilterBean();
                                    agearrayList.setSortInt(agearray.length());
                                    agearrayList.setId(agearray.getJSONObject(l).getString("Id"));
                                    agearrayList.setName(agearray.getJSONObject(l).getString("Name"));
                                    agearrayList.setTotalBooksCount(agearray.getJSONObject(l).getString("TotalBooks"));
                                    agearrayList.setType("AgeInfo");
                                    SortList.add(agearrayList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }

                    JSONArray subCategoriesArray = null;
                    CategoryBean subCategory;
                    // This block has no try of its own. When SubCategoryStatus is success but
                    // SubCategoryInfo is missing, the exception skips the Button row and every
                    // book.
                    if (responseJSON.getJSONObject("Result").getString("SubCategoryStatus").equals("success")) {
                        subCategoriesArray = responseJSON.getJSONArray("SubCategoryInfo");
                        for (int i = 0; i < subCategoriesArray.length(); i++) {
                            try {
                                subCategory = new CategoryBean();
                                subCategory.setCategoryId(subCategoriesArray.getJSONObject(i).getString("Id"));
                                subCategory.setCategoryName(subCategoriesArray.getJSONObject(i).getString("Name"));
                                subCategory.setBooksCount(subCategoriesArray.getJSONObject(i).getString("TotalBooks"));
                                subcategories.add(subCategory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The Button row gets sortInt 0 here, whereas getBooksInSubCategory copies the
                    // sort option count when sort options exist.
                    StoreFilterBean languageCountlist = new StoreFilterBean();
                    languageCountlist.setSortInt(0);
                    languageCountlist.setId("Button");
                    languageCountlist.setName("");
                    languageCountlist.setTotalBooksCount("");
                    languageCountlist.setType("");
                    SortList.add(languageCountlist);

                    JSONArray bookInfo = responseJSON.getJSONArray("BookInfo");
                    BookDetailBean bookDetailTemp;

                    // Per-book try, as in the sub-category version. The required keys are Id,
                    // Title, BookType, Author, ThumbnailUrl, Description, Action and LaunchDate,
                    // plus SampleFileType when BookType is empty. Category, SampleBookStatus,
                    // FilePath, rating and price keys are optional.
                    for (int i = 0; i < bookInfo.length(); i++) {
                        try {
                            bookDetailTemp = new BookDetailBean();
                            bookDetailTemp.setId(bookInfo.getJSONObject(i).getString("Id"));
                            if (bookInfo.getJSONObject(i).has("BookStatus")){
                                bookDetailTemp.setBookStatus(bookInfo.getJSONObject(i).getString("BookStatus"));
                            }

                            System.out.println("Nov LS 1434 "+bookInfo.getJSONObject(i).getString("Id"));
                            System.out.println("Nov LS 1435 "+LoginActivity.stringBookIdBuyStoreLogin);
                            // Same LoginActivity match as in getBooksInSubCategory: a matching
                            // book, with booleanSetIdLogin set, sets Common.booleanBookStatus from
                            // its BookStatus.
                            if (LoginActivity.stringBookIdBuyStoreLogin.equalsIgnoreCase(bookInfo.getJSONObject(i).getString("Id"))){
                                System.out.println("Nov LS 1438 "+LoginActivity.booleanSetIdLogin);
                                if (LoginActivity.booleanSetIdLogin){
                                    if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("in_library")){
                                        Common.booleanBookStatus = false;
                                    }else if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("not_in_library")){
                                        Common.booleanBookStatus = true;
                                    }else if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("login_to_continue")){
                                        Common.booleanBookStatus = false;
                                    }
                                }
                                System.out.println("Nov LS 1457 "+Common.booleanBookStatus);
                            }
                            bookDetailTemp.setBookName(bookInfo.getJSONObject(i).getString("Title"));
                            if (bookInfo.getJSONObject(i).has("StarCount")) {
                                bookDetailTemp.setRating(bookInfo.getJSONObject(i).getString("StarCount"));
                            }
                            bookDetailTemp.setBookType(bookInfo.getJSONObject(i).getString("BookType"));
                            if(!bookInfo.getJSONObject(i).getString("BookType").equals("")){
                                bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("BookType"));
                            }else {
                                bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("SampleFileType"));
                            }
                            bookDetailTemp.setAuthor(bookInfo.getJSONObject(i).getString("Author"));
                            bookDetailTemp.setThumbnailUrl(bookInfo.getJSONObject(i).getString("ThumbnailUrl"));
                            bookDetailTemp.setDescription(bookInfo.getJSONObject(i).getString("Description"));
                            bookDetailTemp.setAction(bookInfo.getJSONObject(i).getString("Action"));
                            bookDetailTemp.setLaunchDate(bookInfo.getJSONObject(i).getString("LaunchDate"));
                            if (bookInfo.getJSONObject(i).has("Category")) {
                                bookDetailTemp.setCategory(bookInfo.getJSONObject(i).getString("Category"));
                            }
                            if (bookInfo.getJSONObject(i).has("SampleBookStatus")) {
                                bookDetailTemp.setSampleBookStatus(bookInfo.getJSONObject(i).getString("SampleBookStatus"));
                            }

                            if (bookInfo.getJSONObject(i).has("BookAmount")) {
                                bookDetailTemp.setBookAmount(bookInfo.getJSONObject(i).getString("BookAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("OrgBookAmount")) {
                                bookDetailTemp.setOrgBookAmount(bookInfo.getJSONObject(i).getString("OrgBookAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("Currency")) {
                                bookDetailTemp.setCurrency(bookInfo.getJSONObject(i).getString("Currency"));
                            }
                            if (bookInfo.getJSONObject(i).has("Discount")) {
                                bookDetailTemp.setDiscount(bookInfo.getJSONObject(i).getString("Discount"));
                            }
                            if (bookInfo.getJSONObject(i).has("DiscountAmount")) {
                                bookDetailTemp.setDiscountAmount(bookInfo.getJSONObject(i).getString("DiscountAmount"));
                            }
                            if (bookInfo.getJSONObject(i).has("CurrencyCode")) {
                                bookDetailTemp.setCurrencyCode(bookInfo.getJSONObject(i).getString("CurrencyCode"));
                            }
                            if (bookInfo.getJSONObject(i).has("FilePath")) {
                                bookDetailTemp.setFilePath(bookInfo.getJSONObject(i).getString("FilePath"));
                            }
                            tempBooks.add(bookDetailTemp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("", "sccount GBIC LS : + "+subcategories.size());
        return tempBooks;
    }

    /**
     * Signs up with only an email address and returns the raw Signup reply, or null.
     */
    public String SignUpServiceApiCall(String s) {
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_SIGN_UP);
            request.addProperty("email", s);
            result = generalSoapProcess(request, ACTION_SIGN_UP, URL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests a password reset for the given email and returns the raw reply, or null.
     */
    public String ForgetPasswordService(String s) {
        String result = null;
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_FORGET_PASSWORD);
            request.addProperty("email", s);
            result = generalSoapProcess(request, ACTION_FORGET_PASSWORD, URL).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the books of one home slider, the first page of up to 100, from either a stored copy
     * or the network. The slider id is sent under the key silderId as spelled. The ip and userid
     * properties are added only on the network path; on the stored path, the request built here is
     * never sent.
     */
    public ArrayList<BookDetailBean> getSeeAllBooks(String sliderId, String packageId, String language, String sort, String userId) {
        String result = null;
        JSONObject responseJSON;
        ArrayList<BookDetailBean> tempBooks = new ArrayList<BookDetailBean>();

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_SEE_ALL_BOOKS);
            request.addProperty("silderId", sliderId);
            request.addProperty("page", "1");
            request.addProperty("limit", "100");

            // Replies are stored per slider id. A slider is fetched from the network when
            // Common.BOOL_DBSTORE_CHANGE is set or nothing is stored under its key, and is served
            // from the stored copy otherwise. The key holds the slider id and userId, since the
            // replies carry each user's BookStatus.
            if (Common.BOOL_DBSTORE_CHANGE || AELUtil.getPreference(mContext, "BOOL_DBSTORE_SliderBooks_" + sliderId + "_" + userId, false) == false) {
                Log.v("DBSTORE_boolean ", "1853 " + Common.BOOL_DBSTORE_CHANGE);
                // The reply is stored before it is parsed, so a non-success reply is stored and
                // served on later calls until BOOL_DBSTORE_CHANGE forces a new request.
                request.addProperty("ip", getIPServicesApiCall());
                request.addProperty("userid", userId);
                result = generalSoapProcess(request, ACTION_SEE_ALL_BOOKS, URL);
                AELUtil.setPreference(mContext, "STRING_DBSTORE_SliderBooks_" + sliderId + "_" + userId, result);
                AELUtil.setPreference(mContext, "BOOL_DBSTORE_SliderBooks_" + sliderId + "_" + userId, true);

            } else {
                Log.v("DBSTORE_boolean ", "1863 " + Common.BOOL_DBSTORE_CHANGE);
                result = AELUtil.getPreference(mContext, "STRING_DBSTORE_SliderBooks_" + sliderId + "_" + userId, "");
            }


            // A stored empty string fails in the JSONObject constructor, and an empty list is
            // returned. There is no per-book try. The required keys are Id, BookStatus, Action,
            // Title, Author, ThumbnailUrl, StarCount and BookType, plus SampleFileType when
            // BookType is empty. The first book missing one of them ends the list, and the books
            // before it are kept.
            if (result != null) {
                responseJSON = new JSONObject(result);
                responseJSON = responseJSON.getJSONObject("Output");
                if (responseJSON.getJSONObject("Result").getString("Status").equals("success")) {
                    JSONArray bookInfo = responseJSON.getJSONArray("BookInfo");
                    for (int i = 0; i < bookInfo.length(); i++) {
                        BookDetailBean bookDetailTemp = new BookDetailBean();
                        bookDetailTemp.setId(bookInfo.getJSONObject(i).getString("Id"));
                        bookDetailTemp.setBookStatus(bookInfo.getJSONObject(i).getString("BookStatus"));

                        System.out.println("Nov LS 1434 "+bookInfo.getJSONObject(i).getString("Id"));
                        System.out.println("Nov LS 1435 "+LoginActivity.stringBookIdBuyStoreLogin);
                        // A book matching LoginActivity.stringBookIdBuyStoreLogin updates
                        // Common.booleanBookStatus as in the category lists. The status comes from
                        // the reply being served, which may be a stored copy rather than a fresh
                        // one.
                        if (LoginActivity.stringBookIdBuyStoreLogin.equalsIgnoreCase(bookInfo.getJSONObject(i).getString("Id"))){
                            System.out.println("Nov LS 1438 "+LoginActivity.booleanSetIdLogin);
                            if (LoginActivity.booleanSetIdLogin){
                                if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("in_library")){
                                    Common.booleanBookStatus = false;
                                }else if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("not_in_library")){
                                    Common.booleanBookStatus = true;
                                }else if (bookInfo.getJSONObject(i).getString("BookStatus").equalsIgnoreCase("login_to_continue")){
                                    Common.booleanBookStatus = false;
                                }
                            }
                            System.out.println("Nov LS 1457 "+Common.booleanBookStatus);
                        }
                        bookDetailTemp.setAction(bookInfo.getJSONObject(i).getString("Action"));
                        bookDetailTemp.setBookName(bookInfo.getJSONObject(i).getString("Title"));
                        bookDetailTemp.setAuthor(bookInfo.getJSONObject(i).getString("Author"));
                        bookDetailTemp.setThumbnailUrl(bookInfo.getJSONObject(i).getString("ThumbnailUrl"));
                        bookDetailTemp.setRating(bookInfo.getJSONObject(i).getString("StarCount"));

                        if (bookInfo.getJSONObject(i).has("FilePath")) {
                            bookDetailTemp.setFilePath(bookInfo.getJSONObject(i).getString("FilePath"));
                        }
                        if (bookInfo.getJSONObject(i).has("Discount")) {
                            bookDetailTemp.setDiscount(bookInfo.getJSONObject(i).getString("Discount"));
                        }
                        if (bookInfo.getJSONObject(i).has("DiscountAmount")) {
                            bookDetailTemp.setDiscountAmount(bookInfo.getJSONObject(i).getString("DiscountAmount"));
                        }
                        if (bookInfo.getJSONObject(i).has("BookAmount")) {
                            bookDetailTemp.setBookAmount(
                                    bookInfo.getJSONObject(i).getString("BookAmount"));
                        }
                        if (bookInfo.getJSONObject(i).has("Currency")) {
                            bookDetailTemp.setCurrency(bookInfo.getJSONObject(i).getString("Currency"));
                        }
                        if (bookInfo.getJSONObject(i).has("CurrencyCode")) {
                            bookDetailTemp.setCurrencyCode(bookInfo.getJSONObject(i).getString("CurrencyCode"));
                        }
                        if (bookInfo.getJSONObject(i).has("OrgBookAmount")) {
                            bookDetailTemp.setOrgBookAmount(bookInfo.getJSONObject(i).getString("OrgBookAmount"));
                        }
                        if (bookInfo.getJSONObject(i).has("BookType")) {
                            bookDetailTemp.setBookType(bookInfo.getJSONObject(i).getString("BookType"));
                        }
                        if (!bookInfo.getJSONObject(i).getString("BookType").equals("")) {
                            bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("BookType"));

                        } else {
                            bookDetailTemp.setFileType(bookInfo.getJSONObject(i).getString("SampleFileType"));
                        }
                        tempBooks.add(bookDetailTemp);
                    }


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempBooks;
    }


}
