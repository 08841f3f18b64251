/*
 * Shows the order summary for one book and starts its order. GetWalletLoyalityCountService loads
 * tax rates and voucher, loyalty and wallet balances. It fills the static tax fields, and
 * setAdapterListView builds one switch row per balance into the static textViews list. Toggling
 * any switch recomputes the remaining amount, taxes and net total over all rows. ProceedToPay
 * reads the rows back into a request string for payment_Initial_async, which shows a success
 * dialog or stores the returned payment fields in the static pay_ fields and opens ebsActivity.
 * The switch listener parses s_service_tax and s_vat_tax, so it only produces totals after the
 * first task has set them.
 */
package com.minodex.lektz.activity;

import minodex.lektzlite.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.minodex.lektz.asyntask.GetUserDetailsBillActivity;
import com.minodex.lektz.bean.BookDetailBean;
import com.minodex.lektz.bean.GetViews;
import com.minodex.lektz.bean.OfferInfo;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ExceptionHandler;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so tax rates, the user id and the pay_ fields outlive one instance and
 * hold the last values written by any instance.
 */
public class OrderSummaryActivity extends Activity {

	private TextView tvBookName, tvBookPrice, bookAmount_textView, book_org_Amount_textView;
	private Button bBack,paymentOptionsButton;
	private ImageView ivThumbnail;
	private Button proceedToPayment;
	/**
	 * Display strings with the currency prefix already applied, built in
	 * GetWalletLoyalityCountService.onPostExecute before the initial setAmountAdapter call.
	 */
	private String vatTax, serviceTax, netAmount, netTax;
	private BookDetailBean beanFromBookDetail;
	/**
	 * Static, so it outlives the activity. It is cleared in onCreate and by the back paths, so
	 * each order summary starts with only its own rows.
	 */
	public static ArrayList<GetViews> textViews = new ArrayList<>();
	/**
	 * Full book price parsed in onCreate; the switch listener uses it as the ceiling for the
	 * remaining amount.
	 */
	double bookAmount_double;
	/**
	 * Read from the "UserId" preference with default 0 and sent with both server requests.
	 */
	static int user_Id;
	static int n;
	static int s;
	private TextView serviceTax_textView, vatTax_textView, netTax_textView, netAmount_textView;
	private HashMap<Integer, Boolean> map;
	private LinearLayout llLayout_Wallet, ll_service_value, ll_vat_value;
	private ArrayList<OfferInfo> infoOfferList;
	private ArrayList<OfferInfo> infoVoucherList;
	ExpandableListView elVoucherList;
	ImageView voucherImageDown;
	/**
	 * check is set true in onCreate and by ThreadLock, and false by ThreadRelease once its wait
	 * ends; every write goes through the UI thread.
	 */
	private static boolean check, check1;
	/**
	 * Created by ThreadRelease; the receiver synchronizes on this same object to wake the waiting
	 * thread.
	 */
	private ThreadLock lockThread;
	Double amountUsedVoucher = 0.0, amountUsedWallet = 0.0;
	String voucherUsed = "";
	HashMap<Integer, Boolean> hashMap = new HashMap<>();
	static Switch offer_swit1;
	/**
	 * Stays empty until the first task maps the currency id; every amount text starts with it, and
	 * ProceedToPay and payment_Initial_async strip it again.
	 */
	private String currency_symbol = "";
	private TextView service_value_Text, vat_value_Text;
	/**
	 * Set true when at least one voucher entry is added to infoOfferList.
	 */
	public Boolean voucher = false;

	/**
	 * Ebs
	 */
	public static String s_vat_tax="",
			s_service_tax="",
            s_book_id="",
            s_currency_id="",
			s_book_amount="",
			pay_url="",
			pay_currency="",
			pay_acc_no="",
			pay_return_url="",
			pay_mode="",
			pay_ref_no="",
			pay_amount="",
			pay_email="",
			pay_hash="",
			pay_desc="",
			pay_name="",
			pay_addr="",
			pay_city="",
			pay_postal="",
			pay_country="",
			pay_phone="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersummary);
		System.out.println("WA 84 Oncreate ");
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// ExceptionHandler for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(OrderSummaryActivity.this));
		bBack = (Button) findViewById(R.id.bBack);
		ivThumbnail = (ImageView) findViewById(R.id.ivThumbnail);
		llLayout_Wallet = (LinearLayout) findViewById(R.id.list_wallet);
		tvBookName = (TextView) findViewById(R.id.tvBookName);
		tvBookPrice = (TextView) findViewById(R.id.tvBookPrice);

		ll_service_value = (LinearLayout) findViewById(R.id.ll_service_value);
		ll_vat_value = (LinearLayout) findViewById(R.id.ll_vat_value);

		bookAmount_textView = (TextView) findViewById(R.id.book_Value_wallet);
		book_org_Amount_textView = (TextView) findViewById(R.id.book_org_Value_wallet);

		service_value_Text = (TextView) findViewById(R.id.service_value_Text);
		vat_value_Text = (TextView) findViewById(R.id.vat_value_Text);

		serviceTax_textView = (TextView) findViewById(R.id.service_value_wallet);
		vatTax_textView = (TextView) findViewById(R.id.vat_value_wallet);
		netTax_textView = (TextView) findViewById(R.id.total_value_wallet);
		netAmount_textView = (TextView) findViewById(R.id.netamount_value_wallet);
		proceedToPayment = (Button) findViewById(R.id.proceedToPayment);
		paymentOptionsButton = (Button)findViewById(R.id.paymentOptions);

		tvBookName.setPaintFlags(tvBookName.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		book_org_Amount_textView.setPaintFlags(book_org_Amount_textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);


		// 0 is used when no id is stored and is still sent to the server as "0".
		user_Id = AELUtil.getPreference(OrderSummaryActivity.this, "UserId", 0);

		map = new HashMap<Integer, Boolean>();
		// The rows are static and are rebuilt from scratch for each summary, so indexes line up
		// with infoOfferList.
		textViews.clear();
		check = true;
		check1=false;
		// Prefers the bean set by the detail fragment and otherwise falls back to
		// Common.beanFromBook; the catch falls back the same way.
		try {
			if (Common.bookDetailFragmentBean != null) {
				beanFromBookDetail = Common.bookDetailFragmentBean;
			} else {
				beanFromBookDetail = Common.beanFromBook;
			}
		} catch (Exception e) {
			System.out.println("WA 115 Crash ");
			beanFromBookDetail = Common.beanFromBook;
			e.printStackTrace();
		}
		// Starts loading before the views below are filled. onPostExecute is posted to the main
		// thread, so it runs only after onCreate returns and beanFromBookDetail is set.
		new GetWalletLoyalityCountService().execute();


		proceedToPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ProceedToPay();
			}
		});




		tvBookName.setText(beanFromBookDetail.getBookName());
		// Throws NumberFormatException if the book amount is not numeric; nothing here catches it.
		bookAmount_double = Double.parseDouble(beanFromBookDetail.getBookAmount());
		String url = beanFromBookDetail.getThumbnailUrl();
		// An empty URL loads the no_book drawable instead of a remote thumbnail.
		if (url.length() > 0) {
			Picasso.with(getApplicationContext()).load(url).into(ivThumbnail);
		} else {
			Picasso.with(getApplicationContext()).load(R.drawable.no_book).into(ivThumbnail);
		}

		// The temp amount starts at the full price; the switch listener overwrites it with the
		// reduced amount.
		beanFromBookDetail.setTempBookAmount(beanFromBookDetail.getBookAmount());
		bBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textViews.clear();
				finish();
			}
		});
	}

	/**
	 * Rebuilds the offer container with one inflated row per infoOfferList entry, in list order.
	 * Each row's views are appended to textViews, so textViews must be empty beforehand for
	 * indexes to match infoOfferList.
	 */
	@SuppressWarnings("deprecation")
	public void setAdapterListView() {
		llLayout_Wallet.removeAllViews();
		for (int i = 0; i < infoOfferList.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View viewWallet = inflater.inflate(R.layout.custom_wallet, null);
			LinearLayout lnNew = (LinearLayout) viewWallet.findViewById(R.id.header_wallet);
			TextView typeWallet = (TextView) viewWallet.findViewById(R.id.type_wallet);
			TextView amountPresent_Wallet = (TextView) viewWallet.findViewById(R.id.present_wallet);
			TextView amountUsed_wallet = (TextView) viewWallet.findViewById(R.id.used_wallet);
			RadioGroup radioGroup = (RadioGroup) viewWallet.findViewById(R.id.offer_wallet);
			Switch switchWallet = (Switch) viewWallet.findViewById(R.id.swithc_wallet);
			TextView expiry = (TextView) viewWallet.findViewById(R.id.expiry_wallet);

			// The label is the type plus " : ". ProceedToPay classifies rows by matching "Voucher
			// ", "Loyalty : " and "Wallet : " against it, so changing this format breaks that
			// matching.
			typeWallet.setText(infoOfferList.get(i).getType()+" : ");
			amountPresent_Wallet.setText(infoOfferList.get(i).getAmountPresent());
			expiry.setText("(exp: "+infoOfferList.get(i).getExpiry()+")");
			textViews.add(new GetViews(typeWallet, amountPresent_Wallet, amountUsed_wallet, radioGroup,
					switchWallet,typeWallet.getText().toString()));

			// The listener keeps its row index, but onCheckedChanged recomputes every row, not
			// just this one.
			switchOncheckChangedListener oncheckChangedListener = new switchOncheckChangedListener(i, amountUsed_wallet);
			switchWallet.setOnCheckedChangeListener(oncheckChangedListener);

			llLayout_Wallet.addView(viewWallet);
		}
	}

	/**
	 * Takes strings already formatted with the currency prefix and writes them to the five summary
	 * fields in order.
	 */
	public void setAmountAdapter(String bookAmount, String serviceTax, String vatTax, String netTax, String netamount) {
		bookAmount_textView.setText(bookAmount);
		serviceTax_textView.setText(serviceTax);
		vatTax_textView.setText(vatTax);
		netTax_textView.setText(netTax);
		netAmount_textView.setText(netamount);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the static rows are cleared after
		// that so the next summary starts empty.
		super.onBackPressed();
		textViews.clear();
		finish();
	}

	/**
	 * Recomputes all row usage, taxes and totals whenever any offer switch changes.
	 */
	public class switchOncheckChangedListener implements CompoundButton.OnCheckedChangeListener {
		private int position;
		public TextView textAmountUsed;
		String switchCase;

		public switchOncheckChangedListener(int position, TextView textAmountUsed) {
			this.position = position;
			this.textAmountUsed = textAmountUsed;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			try {
				// Starts from the full price each time, not the temp amount, so the result depends
				// only on the current switch states.
				double bookAmountNew = Double.parseDouble(beanFromBookDetail.getBookAmount());
				// "#.##" gives at most two decimals and drops trailing zeros; for example, 30.0
				// shows as "30" and 12.345 as "12.35".
				DecimalFormat df = new DecimalFormat("#.##");

				// Spend the checked balances in order against the remaining book amount
				for (int i = 0; i < textViews.size(); i++) {
					if (textViews.get(i).getSwitch().isChecked()) {
						if (Double.parseDouble(textViews.get(i).getAmountPresent_wallet().getText().toString()) > bookAmountNew) {
							textViews.get(i).getAmountUsed().setText(df.format(bookAmountNew));
							textViews.get(i).setBoolUsedOption(true);
						} else {
							textViews.get(i).getAmountUsed()
									.setText(df.format(Double.parseDouble(textViews.get(i).getAmountPresent_wallet().getText().toString())));
							textViews.get(i).setBoolUsedOption(true);
						}
						// Subtracts the whole balance even when only part was used; the clamp
						// below turns any overshoot into 0.
						bookAmountNew = bookAmountNew - Double.parseDouble(textViews.get(i).getAmountPresent_wallet().getText().toString());
						if (bookAmountNew <= 0) {
							bookAmountNew = 0.0;
						}
					} else if (!textViews.get(i).getSwitch().isChecked()) {
						if(textViews.get(i).getBoolUsedOption()){
							if(!AELUtil.isEmpty_OSA(textViews.get(i).getAmountUsed().getText().toString())){
								textViews.get(i).getAmountUsed().setText("");
							}
						}

						// Keeps the remaining amount from ever exceeding the original price.
						if (bookAmountNew >= bookAmount_double) {
							bookAmountNew = bookAmount_double;
						}
					}
				}

				// Taxes are percentages of the remaining amount. Example: remaining 70 with rates
				// 10 and 5 gives 7.0 and 3.5, taxes 10.5 and total 80.5.
				Double serviceTax = (Double.parseDouble(s_service_tax) * bookAmountNew) / 100;
				Double vatTax = (Double.parseDouble(s_vat_tax) * bookAmountNew) / 100;
				Double taxes = serviceTax + vatTax;
				Double finalAmount = taxes + bookAmountNew;

				// A fully covered order shows the confirm label; anything left to pay shows the
				// pay label.
				if (bookAmountNew == 0.0) {
					proceedToPayment.setText(getResources().getString(R.string.Proceed_to_Confirm));
				} else {
					proceedToPayment.setText(getResources().getString(R.string.Proceed_to_Pay));
				}
				if (bookAmountNew < bookAmount_double + 1) {
					// Stored with Double.toString, so a remainder of 70 is kept as "70.0".
					beanFromBookDetail.setTempBookAmount(Double.toString(bookAmountNew));
					setAmountAdapter(currency_symbol+String.format("%.2f", bookAmountNew), currency_symbol+String.format("%.2f", serviceTax),
							currency_symbol+String.format("%.2f", vatTax), currency_symbol+String.format("%.2f", taxes), currency_symbol+String.format("%.2f", finalAmount));
				}
				System.out.println("401 Value "+bookAmountNew);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds its own monitor only while posting check = true to the UI thread; runOnUiThread does
	 * not wait, so the lock is released right after.
	 */
	public class ThreadLock extends Thread {

		@Override
		public void run() {
			synchronized (this) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						check = true;
						System.out.println("LockedSession");
					}
				});

			}
		}
	}

	/**
	 * Creates and starts a fresh ThreadLock, then blocks on its monitor until woken by notify,
	 * such as the receiver's, before posting check = false.
	 */
	class ThreadRelease extends Thread {
		@Override
		public void run() {
			lockThread = new ThreadLock();
			if (lockThread.getState() == Thread.State.NEW) {
				lockThread.start();
			}
			synchronized (lockThread) {
				try {
					System.out.println("Waiting for b to complete...");
					lockThread.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						check = false;
					}
				});
			}
		}
	}

	/**
	 * Wakes one thread waiting on lockThread. lockThread must already be set by ThreadRelease,
	 * because synchronizing on a null reference throws NullPointerException.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			synchronized (lockThread) {
				lockThread.notify();
			}
		}
	};

	public class GetWalletLoyalityCountService extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(OrderSummaryActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String book_id = beanFromBookDetail.getId();
			String currency = beanFromBookDetail.getCurrency();
			String currency_code = beanFromBookDetail.getCurrencyCode();
			LektzService service = new LektzService(OrderSummaryActivity.this);
			String result = service.OrderSummaryNew(book_id, Integer.toString(user_Id), currency, currency_code);
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				JSONObject jsonObject;
				try {
					s_currency_id = beanFromBookDetail.getCurrency();
					s_book_amount = beanFromBookDetail.getBookAmount();
					jsonObject = new JSONObject(result);
					String output = jsonObject.getString("Output");
					JSONObject outputInfo = new JSONObject(output);
					JSONObject taxInfo = outputInfo.getJSONObject("TaxInfo");
					JSONObject showInfo = outputInfo.getJSONObject("ShowInfo");
					String result1 = outputInfo.getString("Result");
					JSONObject resultResult = new JSONObject(result1);
					String status = resultResult.getString("Status");
					if (status.equalsIgnoreCase("success")) {

						// Tax1 is the service rate and Tax2 the VAT rate, both in percent. A row
						// is hidden only when the text is exactly "0", so "0.00" stays visible.
						s_service_tax = taxInfo.getString("Tax1");
						service_value_Text.setText("Service Tax Amount ("+s_service_tax+"%) :");
						System.out.println("tax "+s_service_tax);
						if(s_service_tax.equals("0"))
							ll_service_value.setVisibility(View.GONE);

						s_vat_tax = taxInfo.getString("Tax2");
						vat_value_Text.setText("Vat Tax Amount ("+s_vat_tax+"%) :");
						System.out.println("tax "+s_vat_tax);
						if(s_vat_tax.equals("0"))
							ll_vat_value.setVisibility(View.GONE);

						// Only these four ids get a prefix; any other id leaves currency_symbol
						// empty.
						if(s_currency_id.equals("dollar"))
							currency_symbol = "USD \t";
						else if(s_currency_id.equals("inr"))
							currency_symbol = "Rs. \t";
						else if(s_currency_id.equals("euro"))
							currency_symbol = "EURO  ";
						else if(s_currency_id.equals("pound"))
							currency_symbol = "GBP \t";

						// This local shadows the field of the same name, so the field keeps the
						// value parsed in onCreate.
						Double bookAmount_double = Double.parseDouble(s_book_amount);

						// Example: price 200 with Tax1 "10" and Tax2 "5" gives 20.00 and 10.00,
						// taxes 30.00 and net 230.00.
						Double serviceTax_double = (Double.parseDouble(s_service_tax) * bookAmount_double) / 100;
						Double vatTax_double = (Double.parseDouble(s_vat_tax) * bookAmount_double) / 100;
						Double taxes = serviceTax_double + vatTax_double;
						Double finalAmount = taxes + bookAmount_double;

						serviceTax = currency_symbol+String.format("%.2f", serviceTax_double);
						vatTax = currency_symbol+String.format("%.2f", vatTax_double);
						netTax = currency_symbol+String.format("%.2f", taxes);
						netAmount = currency_symbol+String.format("%.2f", finalAmount);

						// An entry becomes a row only when its type matches and the matching
						// ShowInfo flag equals "true", ignoring case. Each entry matches at most
						// one type, and only voucher entries get a non-empty id.
						if (outputInfo.has("OfferInfo")) {
							String infoWallet = outputInfo.getString("OfferInfo");
							JSONArray infoList = new JSONArray(infoWallet);
							System.out.println("WA 223 infoList " + infoList);
							infoOfferList = new ArrayList<>();
							infoVoucherList = new ArrayList<>();
							for (int i = 0; i < infoList.length(); i++) {
								JSONObject infoObject = infoList.getJSONObject(i);
								String voucherId = "";
								if (infoObject.getString("Type").equalsIgnoreCase("Voucher") &&
										showInfo.getString("OfferDisplay").equalsIgnoreCase("true")) {
									voucher=true;
									voucherId = infoObject.getString("Id");
									OfferInfo info = new OfferInfo(infoObject.getString("Type"),
											infoObject.getString("Expiry"), infoObject.getString("AmountPresent"),false,voucherId);
									infoOfferList.add(info);
								}
								if (infoObject.getString("Type").equalsIgnoreCase("Loyalty") &&
										showInfo.getString("LoyaltyDisplay").equalsIgnoreCase("true")) {
									OfferInfo info = new OfferInfo(infoObject.getString("Type"),
											infoObject.getString("Expiry"), infoObject.getString("AmountPresent"),false,voucherId);
									infoOfferList.add(info);
								}
								if (infoObject.getString("Type").equalsIgnoreCase("Wallet") &&
										showInfo.getString("WalletDisplay").equalsIgnoreCase("true")) {
									OfferInfo info = new OfferInfo(infoObject.getString("Type"),
											infoObject.getString("Expiry"), infoObject.getString("AmountPresent"),false,voucherId);
									infoOfferList.add(info);
								}
							}
							// Without an OfferInfo key, no rows are built and infoOfferList stays
							// null.
							setAdapterListView();
						}

						book_org_Amount_textView.setText(currency_symbol+String.format("%.2f", Double.parseDouble(beanFromBookDetail.getBookAmount())));

						// A free book shows the confirm label from the start.
						if ((Double.parseDouble(beanFromBookDetail.getBookAmount()) == 0)) {
							proceedToPayment.setText(getResources().getString(R.string.Proceed_to_Confirm));
						}else{
							proceedToPayment.setText(getResources().getString(R.string.Proceed_to_Pay));
						}

						// The first totals show the full price with no offers applied.
						setAmountAdapter(currency_symbol+String.format("%.2f", Double.parseDouble(beanFromBookDetail.getBookAmount())), serviceTax,
								vatTax, netTax, netAmount);
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception " + e.getLocalizedMessage());
				}
			}
			progressDialog.dismiss();
			cancel(true);

		}
	}

	/**
	 * Collects the used amounts and switch states from every row and sends them with the net total
	 * to start the order.
	 */
	private void ProceedToPay(){
		ArrayList<String> offerUseInfoArray = new ArrayList<>();
		ArrayList<String> voucherUseinfoArrayList = new ArrayList<>();
		ArrayList<String> walletUseinfoArrayList = new ArrayList<>();
		HashMap<String, String> voucherStringAppendMap = new HashMap<>();
		ArrayList<String> offerUsedList = new ArrayList<>();

		// Amounts used from loyalty and wallet
		String loyaltyString = "",walletString="";
		// Quoted markers telling which offer types are in use
		String voucherUseString = "\"\"", loyaltyUseString = "\"\"", walletUseString = "\"\"";
		for (int i = 0; i < textViews.size(); i++) {
			// Voucher labels read "Voucher : "; matching on "Voucher " catches them, while loyalty
			// and wallet rows need the exact label.
			if (textViews.get(i).getType_wallet().getText().toString().contains("Voucher ")) {
				if (!AELUtil.isEmpty(textViews.get(i).getAmountUsed().getText().toString())) {
					// The used text is truncated to an int only for this check, so "0.5" passes as
					// 0; the original text is what gets stored.
					if (((int) Double.parseDouble(textViews.get(i).getAmountUsed().getText().toString())) >= 0) {
						// Uses index i in both textViews and infoOfferList, so the two lists must
						// hold one entry per offer in the same order. setAdapterListView only
						// appends to textViews, which onCreate clears.
						voucherStringAppendMap.put(infoOfferList.get(i).getVoucherID(),
								textViews.get(i).getAmountUsed().getText().toString());
					}
				}
				// Each row adds one entry, either a marker or an empty string, so the loops below
				// can tell whether any row of a type is switched on.
				if (textViews.get(i).getSwitch().isChecked()) {
					voucherUseinfoArrayList.add("vouchers_use");
				} else {
					voucherUseinfoArrayList.add("");
				}

			} else if (textViews.get(i).getType_wallet().getText().toString().equalsIgnoreCase("Loyalty : ")) {
				if (!AELUtil.isEmpty(textViews.get(i).getAmountUsed().getText().toString())) {
					if (((int) Double.parseDouble(textViews.get(i).getAmountUsed().getText().toString())) >= 0) {
						loyaltyString = textViews.get(i).getAmountUsed().getText().toString();
					}
				}
				if (textViews.get(i).getSwitch().isChecked()) {
					offerUsedList.add("loyality_use");
				} else {
					offerUsedList.add("");
				}
			}else if (textViews.get(i).getType_wallet().getText().toString().equalsIgnoreCase("Wallet : ")) {
				if (!AELUtil.isEmpty(textViews.get(i).getAmountUsed().getText().toString())) {
					if (((int) Double.parseDouble(textViews.get(i).getAmountUsed().getText().toString())) >= 0) {
						walletString = textViews.get(i).getAmountUsed().getText().toString();
					}
				}
				if (textViews.get(i).getSwitch().isChecked()) {
					walletUseinfoArrayList.add("wallet_use");
				} else {
					walletUseinfoArrayList.add("");
				}
			}
		}
		// Each of these three loops adds its marker at most once, so offerUseInfoArray holds
		// voucher, loyalty and wallet markers in that order.
		for (String s : voucherUseinfoArrayList) {
			if (!AELUtil.isEmpty(s)) {
				voucherUseString = "\"vouchers_use\"";
				offerUseInfoArray.add("\"vouchers_use\"");
				break;
			}
		}

		for (String s : offerUsedList) {
			if (!AELUtil.isEmpty(s)) {
				loyaltyUseString = "\"loyality_use\"";
				offerUseInfoArray.add("\"loyality_use\"");
				break;
			}
		}

		for (String s : walletUseinfoArrayList) {
			if (!AELUtil.isEmpty(s)) {
				walletUseString = "\"wallet_use\"";
				offerUseInfoArray.add("\"wallet_use\"");
				break;
			}
		}


		// Maps each voucher id to its used amount text.
		JSONObject json = new JSONObject(voucherStringAppendMap);
		// Strips the currency prefix from the net amount text. Example: "USD \t80.50" gives
		// "80.50".
		String value = netAmount_textView.getText().toString().replace(currency_symbol, "").trim();
		String jsonStr = "";

		// Each branch picks which keys appear, depending on the three markers. With loyalty "20",
		// empty wallet, no vouchers and total 80.50, the first branch gives {'loyality_use':
		// '20','wallet_use': '','vouchers_use': {},'grand_total': 80.50}. If no branch matches,
		// jsonStr stays empty.
		if (!AELUtil.isEmpty(loyaltyUseString) &&  !AELUtil.isEmpty(walletUseString) &&  !AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'loyality_use': '" + loyaltyString + "','wallet_use': '" + walletString + "','vouchers_use': " +
					json + ",'grand_total': " + value + "}";
		}else if (AELUtil.isEmpty(loyaltyUseString) &&  !AELUtil.isEmpty(walletUseString) &&  !AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'wallet_use': '" + walletString + "','vouchers_use': " +
					json + ",'grand_total': " + value + "}";
		}else if (!AELUtil.isEmpty(loyaltyUseString) &&  AELUtil.isEmpty(walletUseString) &&  !AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'loyality_use': '" + loyaltyString + "','vouchers_use': " +
					json + ",'grand_total': " + value + "}";
		}else if (!AELUtil.isEmpty(loyaltyUseString) &&  !AELUtil.isEmpty(walletUseString) &&  AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'loyality_use': '" + loyaltyString + "','wallet_use': '" + walletString + "','grand_total': " + value + "}";
		}
		else if (!AELUtil.isEmpty(loyaltyUseString) &&  AELUtil.isEmpty(walletUseString) &&  AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'loyality_use': '" + loyaltyString + "','grand_total': " + value + "}";
		}
		else if (AELUtil.isEmpty(loyaltyUseString) &&  !AELUtil.isEmpty(walletUseString) &&  AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'wallet_use': '" + walletString + "','grand_total': " + value + "}";
		}
		else if (AELUtil.isEmpty(loyaltyUseString) &&  AELUtil.isEmpty(walletUseString) &&  !AELUtil.isEmpty(voucherUseString)) {
			jsonStr = "{'vouchers_use': " +
					json + ",'grand_total': " + value + "}";
		}

		System.out.println("list+++++ "+textViews.size());

		// The order is sent only when both checks pass; otherwise an alert is shown and nothing is
		// sent.
		if (AELUtil.isNetworkAvailable(this) && AELUtil.isServerActive()) {
			new payment_Initial_async(offerUseInfoArray, GetUserDetailsBillActivity.requote(jsonStr)).execute();
		} else {
			AELUtil.showAlert(this, "Device not connected to the internet.");
		}
	}




	/**
	 * Sends the order to the server, then either confirms success or stores payment details and
	 * opens ebsActivity.
	 */
	public class payment_Initial_async extends AsyncTask<Void, Void, String> {
		private ProgressDialog progressDialog;
		private ArrayList<String> offerUseInfoArray;
		private String jsonStr;

		/**
		 * This constructor leaves offerUseInfoArray and jsonStr null.
		 */
		public payment_Initial_async() {
		}

		public payment_Initial_async(ArrayList<String> offerUseInfoArray, String jsonStr) {
			this.offerUseInfoArray = offerUseInfoArray;
			this.jsonStr = jsonStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(OrderSummaryActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			s_book_id = beanFromBookDetail.getId();

			result = LektzService.InitiateOrder(s_book_id,
					Integer.toString(user_Id), s_currency_id, s_book_amount,
					beanFromBookDetail.getDiscount(), s_service_tax, s_vat_tax,
					beanFromBookDetail.getCurrencyCode(), bookAmount_textView.getText().toString().replace(currency_symbol, ""), offerUseInfoArray, jsonStr);
			System.out.println("Payment_sync " + result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONObject jsonObj = new JSONObject(result);

				JSONObject jsonObject_output = jsonObj.getJSONObject("Output");
				JSONObject jsonObject_result = jsonObject_output.getJSONObject("Result");

				String status_free = jsonObject_result.getString("PaymentStatus");
				if(status_free.equalsIgnoreCase("finished")){
					LayoutInflater factory = LayoutInflater.from(OrderSummaryActivity.this);
					final View deleteDialogView = factory.inflate(R.layout.close_customdialog, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderSummaryActivity.this);
					builder.setView(deleteDialogView);
					final AlertDialog alertDialog = builder.create();

					TextView textTitle = (TextView) deleteDialogView.findViewById(R.id.title);
					textTitle.setText(OrderSummaryActivity.this.getResources().getString(R.string.paymentsuccessful));
					TextView textMessage = (TextView) deleteDialogView.findViewById(R.id.message);
					textMessage.setText(R.string.addedSuccess);
					TextView close = (TextView) deleteDialogView.findViewById(R.id.close);
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(intent);
						}
					});

					alertDialog.setCancelable(false);
					alertDialog.show();

				}else{
					JSONObject jsonObject = jsonObj.getJSONObject("Output");
					JSONArray jsonArray = jsonObject.getJSONArray("PaymentItemInfo");

					JSONArray jsonArray_PaymentInfo = jsonObject.getJSONArray("PaymentInfo");
					JSONObject jsonObj_PaymentInfo = jsonArray_PaymentInfo.getJSONObject(0);
					pay_url=jsonObj_PaymentInfo.getString("Url");

					// Every pay_ field is written before ebsActivity starts, since they are static
					// and hold the last values written.
					pay_currency = jsonArray.getJSONObject(0).getString("currency");
					pay_return_url=jsonArray.getJSONObject(0).getString("return_url");
					pay_ref_no=jsonArray.getJSONObject(0).getString("reference_no");
					pay_amount=jsonArray.getJSONObject(0).getString("amount");
					pay_email=jsonArray.getJSONObject(0).getString("email");
					pay_desc=jsonArray.getJSONObject(0).getString("description");
					pay_name=jsonArray.getJSONObject(0).getString("name");
					pay_addr=jsonArray.getJSONObject(0).getString("address");
					pay_city=jsonArray.getJSONObject(0).getString("city");
					pay_postal=jsonArray.getJSONObject(0).getString("postal_code");
					pay_country=jsonArray.getJSONObject(0).getString("country");
					pay_phone=jsonArray.getJSONObject(0).getString("phone");


					Intent in = new Intent(OrderSummaryActivity.this,ebsActivity.class);
					startActivity(in);

				}

			} catch (Exception e) {
				e.printStackTrace();
				AELUtil.showAlert(OrderSummaryActivity.this, getResources().getString(R.string.servererror));
			}

			// Dismisses the progress dialog on every path, including after the catch.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}
}
