/*
 * Shows a claimed order's details and lets the rider either complete delivery or cancel it.
 * onCreate binds the views, wires the buttons and then calls loadOrderDetail, which fetches the
 * order named by the "order_id" extra and fills orderModel and the views. A long press on the
 * deliver button leads to CustomerSignatureActivity, first through a payment-received dialog when
 * payment_status is 0. Cancelling goes through a reason dialog and then CancelOrderApi, which
 * posts the cancellation and opens OrderCanceledActivity when the server returns a message.
 * orderModel is the shared state: it stays null until the detail response parses.
 */
package com.calberen.captain.activities.order.process_order;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.balysv.materialripple.MaterialRippleLayout;
import com.calberen.captain.R;
import com.calberen.captain.activities.util.MapNavigationActivity;
import com.calberen.captain.app.AppGlobalConstant;
import com.calberen.captain.app.MyApplication;
import com.calberen.captain.custom_views.CustomActivity;
import com.calberen.captain.models.OrderModel;
import com.calberen.captain.utils.Converter;
import com.calberen.captain.utils.Helper;
import com.calberen.captain.utils.Tools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkDeliveredActivity extends CustomActivity {

	ImageButton backBtn, callBtn, messageBtn;
	/**
	 * These views are filled by loadOrderDetail's response handler. contact holds the customer
	 * phone that the call and message buttons read back.
	 */
	TextView order, orderStatus, paymentMethod, paymentStatus, itemsTotal, total, customer, storeName, deliveryLocation, deliveryTime, orderNotes, contact, cancelOrder;
	MaterialRippleLayout markDeliveredBtn;
	/**
	 * Null until the detail response parses. It is read by the long-press, navigation and
	 * payment-dialog handlers.
	 */
	OrderModel orderModel;
	/**
	 * Taken from the launching intent and used both in the detail URL and in the cancellation
	 * request.
	 */
	String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	
	super.onCreate(savedInstanceState);
	Tools.setDirections(this);
	setContentView(R.layout.activity_mark_delivered);
	
	Intent intent = getIntent();
	orderId = intent.getStringExtra("order_id");
	
	//UI bindings
	backBtn= (ImageButton) findViewById(R.id.back_btn_mark_delivered);
	order= (TextView) findViewById(R.id.order_mark_delivered);
	orderStatus= (TextView) findViewById(R.id.order_status_mark_delivered);
	paymentMethod= (TextView) findViewById(R.id.payment_method_mark_delivered);
	paymentStatus= (TextView) findViewById(R.id.payment_status_mark_delivered);
	itemsTotal= (TextView) findViewById(R.id.total_items_mark_delivered);
	total= (TextView) findViewById(R.id.total_mark_delivered);
	customer= (TextView) findViewById(R.id.customer_mark_delivered);
	storeName= (TextView) findViewById(R.id.store_name_mark_delivered);
	deliveryLocation= (TextView) findViewById(R.id.delivery_location_mark_delivered);
	deliveryTime= (TextView) findViewById(R.id.delivery_time_mark_delivered);
	orderNotes= (TextView) findViewById(R.id.order_notes_mark_delivered);
	contact= (TextView) findViewById(R.id.contact_mark_delivered);
	callBtn= (ImageButton) findViewById(R.id.call_mark_delivered);
	messageBtn= (ImageButton) findViewById(R.id.message_mark_delivered);
	cancelOrder= (TextView) findViewById(R.id.cancel_order);
	markDeliveredBtn= (MaterialRippleLayout) findViewById(R.id.mark_delivered_btn);
	
	// Delivery starts only on a long press, not a tap.
	markDeliveredBtn.setOnLongClickListener(new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
		
			// Until the order has loaded there is nothing to deliver, so the press does nothing.
			if(orderModel == null) {
				return false;
			}
			// An unpaid order (payment_status 0) must first be confirmed as paid in the dialog.
			// Any other status goes straight to the signature screen, with the whole model passed
			// under "order".
			if(orderModel.getPayment_status() == 0) {
				paymentReceivedConfirmationDialogue(MarkDeliveredActivity.this);
			} else {
				Intent intent = new Intent(MarkDeliveredActivity.this, CustomerSignatureActivity.class);
				intent.putExtra("order", orderModel);
				startActivity(intent);
			}
		return false;
		}
	});

	callBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only once a phone number has been loaded into contact. callTo and sendMessageTo
			// are inherited, not defined here.
			if(contact.getText().length() > 0) {
				callTo(contact.getText().toString());
			}

		}
	});
	
	messageBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(contact.getText().length() > 0) {
				sendMessageTo(contact.getText().toString());
			}
			
		}
	});
	
	backBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Goes through the overridden onBackPressed below, so this button also asks for
			// confirmation instead of closing the screen.
			onBackPressed();
		}
	});
	
	cancelOrder.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		// Shows the reason dialog. Nothing is sent until the rider confirms there.
		cancelOngoingOrderConfirmationDialogue(MarkDeliveredActivity.this);
		}
	});
	
	deliveryLocation.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String shippingAddress1 = orderModel != null ? orderModel.getShipping_address_1() : null;

			// Navigation needs the loaded order, its shipping address and both coordinates; if any
			// is null the tap does nothing. The coordinates arrive as strings and are passed to the
			// map screen as doubles under "lat" and "lng".
			if (shippingAddress1 != null && orderModel.getOrder_shipping_latitude() != null && orderModel.getOrder_shipping_longitude() != null) {
				// Get lat and lng
				double lat = Double.parseDouble(orderModel.getOrder_shipping_latitude());
				double lng = Double.parseDouble(orderModel.getOrder_shipping_longitude());
				Intent intent = new Intent(MarkDeliveredActivity.this, MapNavigationActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				startActivity(intent);
			}
		}
	});
	
	// Called after every listener is set. Until its response arrives, handlers that need the order
	// find orderModel null.
	loadOrderDetail(orderId);
	}
	
	/**
	 * Fetches the order with an uncached GET to the claimed-order URL, with orderId and Helper's
	 * extra parameters appended. The progress dialog is shown before the request and hidden on
	 * both success and error. With no network, only a message is shown and orderModel stays null.
	 */
	private void loadOrderDetail(final String orderId) {

        if(Helper.isNetworkAvailable(MarkDeliveredActivity.this.getApplication(), true)) {
            
        	// The application, not the activity, is what MyApplication.getInstance receives below.
        	final Application application = MarkDeliveredActivity.this.getApplication();
        	m_ProgressDialog.show();

            String url = AppGlobalConstant.GET_CLAIMED_ORDER_IN_DETAIL_API_URL + orderId + Helper.getAdditionalParameters();
            StringRequest myReq = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // The order sits under the response's "data" key, and Converter
                                // maps it onto OrderModel. If any step throws, the trace is
                                // printed and views not yet reached keep their earlier text.
                                JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
								orderModel = Converter.jsonObjectToModelClass(jsonObject, OrderModel.class);

                                order.setText(String.valueOf(orderModel.getOrder_id()));
                                
                                // Optional text fields are set only when present, so a missing
                                // value leaves the layout's default text.
                                if(orderModel.getOrder_status_name() != null) {
                                orderStatus.setText(orderModel.getOrder_status_name());
                                }
                                
                                if(orderModel.getPayment_method() != null) {
                                paymentMethod.setText(orderModel.getPayment_method());
                                }
                                
                                // Maps 0 to not paid, 1 to received and 2 to not received. Any
                                // other value leaves the field unchanged.
                                if(orderModel.getPayment_status() == 0) {
                                paymentStatus.setText(getResources().getString(R.string.text_not_paid));
                                } else if (orderModel.getPayment_status() == 1) {
                                paymentStatus.setText(getResources().getString(R.string.text_received));
                                } else if (orderModel.getPayment_status() == 2) {
                                paymentStatus.setText(getResources().getString(R.string.text_not_received));	
                                }
                                
                                itemsTotal.setText(String.valueOf(orderModel.getOrder_product_count()));
                                total.setText(String.valueOf(orderModel.getTotal()));
                                // The name is built in two steps: first name X and last name Y
                                // give "X Y". With only a last name, a space and the last name are
                                // appended to the view's existing text.
                                if(orderModel.getOrder_customer_first_name() != null) {
                                customer.setText(orderModel.getOrder_customer_first_name());
                                }
                                if(orderModel.getOrder_customer_last_name() != null) {
                                customer.setText(customer.getText().toString()+" "+orderModel.getOrder_customer_last_name());
                                }
                                
                                if(orderModel.getSeller_name() != null) {
                                storeName.setText(orderModel.getSeller_name());
                                }
                                // Shows a fixed navigate label rather than the address. Tapping it
                                // opens the map as wired in onCreate.
                                deliveryLocation.setText(getResources().getString(R.string.text_navigate));
                                
                                // Set only when both ends of the window are known.
                                // Helper.getDeliveryTime takes the start first, then the end.
                                if(orderModel.getOrder_delivery_end_time() != null && orderModel.getOrder_delivery_start_time() != null) {
                                deliveryTime.setText(Helper.getDeliveryTime(orderModel.getOrder_delivery_start_time(), orderModel.getOrder_delivery_end_time()));
                                }
                                orderNotes.setText(orderModel.getComment());
                                // The call and message buttons check this text's length, so they
                                // do nothing while it is empty.
                                contact.setText(orderModel.getOrder_customer_phone());
                                
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Placed after the try/catch so the dialog is hidden whether or not
                            // parsing succeeded.
                            m_ProgressDialog.hide();
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        m_ProgressDialog.hide();

                        }
                    }
                    );
            	
            	// Caching is off, so each opening of the screen asks the server instead of reusing
            	// an earlier response.
            	myReq.setShouldCache(false);
            	MyApplication.getInstance(application).getRequestQueue().add(myReq);
        } else {
        	Helper.messageDisplay(MarkDeliveredActivity.this, getResources().getString(R.string.error_internet_connection));
        }
    }
	
    /**
     * Asks the rider to confirm that payment was collected. Yes opens the signature screen with
     * the order; No only shows a canceled toast. Both dismiss the dialog, and touching outside
     * does not close it.
     */
    public void paymentReceivedConfirmationDialogue(Context context) {
        
    	final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_payment_received);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Copies the window's current attributes and changes only width and height to wrap
		// content. They are applied after show() below.
		LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		
		dialog.findViewById(R.id.btn_yes_dialog_payment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MarkDeliveredActivity.this, CustomerSignatureActivity.class);
				intent.putExtra("order", orderModel);
				startActivity(intent);
				dialog.dismiss();

				
			}
		});
		
		dialog.findViewById(R.id.btn_no_dialog_payment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, getResources().getString(R.string.text_canceled), Toast.LENGTH_LONG).show();
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
    }
    
    /**
     * Collects a refusal reason and an optional comment, then passes them to CancelOrderApi along
     * with the stored orderId and the signed-in user's id as rider id.
     */
    public void cancelOngoingOrderConfirmationDialogue(Context context) {
        
    	final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                
        // Forces right-to-left layout for the "ar" and "ur" language codes and left-to-right for
        // any other. This is set before the content view is inflated.
        if(AppGlobalConstant.LANGUAGE.compareTo("ar") == 0 || AppGlobalConstant.LANGUAGE.compareTo("ur") == 0) {
        	dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		} else {
			dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		
		dialog.setContentView(R.layout.dialog_cancel_ongoing_order);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		
        // A one-element array, so that the radio listener can change the code the confirm handler
        // later reads. If the rider confirms without touching a radio, the late-delivery code is
        // sent.
        final int[] reasonStatusId = {AppGlobalConstant.CUSTOMER_REFUSED_DUE_TO_LATE_DELIVERY};
        
        final TextView comment = (TextView) dialog.findViewById(R.id.comments_dialog_cancel_ongoing_order);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_dialog_cancel_ongoing_order);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            
            	// Each known radio id sets its reason code. An id not listed here leaves the
            	// previous code in place.
            	if(checkedId == R.id.radio_late_delivery) {
                    reasonStatusId[0] = AppGlobalConstant.CUSTOMER_REFUSED_DUE_TO_LATE_DELIVERY;
                }
                if(checkedId == R.id.radio_without_reason) {
                    reasonStatusId[0] = AppGlobalConstant.CUSTOMER_REFUSED_WITHOUT_ANY_REASON;
                }
                if(checkedId == R.id.radio_unable_to_reach) {
                    reasonStatusId[0] = AppGlobalConstant.UNABLE_TO_REACH_CUSTOMER;
                }
                if(checkedId == R.id.radio_location_not_secure) {
                    reasonStatusId[0] = AppGlobalConstant.DELIVERY_LOCATION_IS_NOT_SECURE;
                }
                if(checkedId == R.id.radio_wrong_address) {
                    reasonStatusId[0] = AppGlobalConstant.WRONG_ADDRESS_MENTIONED;
                }
            }
        });
        
        dialog.findViewById(R.id.btn_confirm_dialog_cancel_ongoing_order).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            // Without a signed-in user nothing is sent. Otherwise both branches send the
            // cancellation and close the dialog; an empty comment is sent as "".
            if (AppGlobalConstant.CURRENT_USER == null) {
                dialog.dismiss();
            } else if (comment.getText().length() > 0) {
                String comments = comment.getText().toString();
                CancelOrderApi(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(reasonStatusId[0]), comments);
                dialog.dismiss();
            } else {
                String comments = "";
                CancelOrderApi(orderId, String.valueOf(AppGlobalConstant.CURRENT_USER.getId()), String.valueOf(reasonStatusId[0]), comments);
                dialog.dismiss();
                }
            }
        });
        
        dialog.findViewById(R.id.btn_cancel_dialog_cancel_ongoing_order).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
    }
    
	/**
	 * POSTs the cancellation as form fields: order, rider, reason code and comment, plus language,
	 * city and country from app globals. When the response's data.message is non-empty, it shows
	 * the message and opens OrderCanceledActivity; an empty message leaves the rider on this
	 * screen.
	 */
	private void CancelOrderApi(final String orderId, final String riderId, final String reasonStatusId, final String comments) {

		if (Helper.isNetworkAvailable(MarkDeliveredActivity.this.getApplication(), true)) {
			
			// The application context is used both to start the next screen and for error
			// messages.
			final Context context = MarkDeliveredActivity.this.getApplication();
			m_ProgressDialog.show();

			String url = AppGlobalConstant.CANCEL_ORDER_API_URL;
			StringRequest myReq = new StringRequest(Request.Method.POST,
					url,
					new Response.Listener<String>(){
						@Override
						public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
							String message = jsonObject.optString("message");

							// optString yields "" when "message" is absent, so a reply without it
							// does not move on.
							if(!message.isEmpty()) {
							Helper.successMessageDisplay(MarkDeliveredActivity.this, message);
							
							Intent intent = new Intent(context, OrderCanceledActivity.class);
							startActivity(intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Hidden after the try/catch, so a malformed reply still clears the
						// progress dialog.
						m_ProgressDialog.hide();
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							// For an error with a body, the "message" of each entry in its "error"
							// array is shown in turn. An error with no body, or a body without
							// that array, shows nothing. The dialog is hidden either way.
							NetworkResponse networkResponse = error.networkResponse;
								if (networkResponse != null && networkResponse.data != null) {
									String jsonError = new String(networkResponse.data);
									try {
										JSONObject jsonobj = new JSONObject(jsonError);
										JSONArray array = jsonobj.getJSONArray("error");

										for(int i=0; i < array.length(); i++) {
											JSONObject object = array.optJSONObject(i);
											String message = object.optString("message");

											Helper.errorMessageDisplay(context, message);
										}                                        

									} catch (JSONException e1) {
											e1.printStackTrace();
									}

								}
								m_ProgressDialog.hide();
							}	

						})
						{
				@Override
				protected HashMap<String, String> getParams(){
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("order_id",orderId);
					params.put("rider_id",riderId);
					params.put("reason_status_id",reasonStatusId);
					params.put("comments",comments);
					params.put("language_id", Helper.getLanguageId());
					params.put("city_id", String.valueOf(AppGlobalConstant.CITY_ID));
					params.put("country_code", String.valueOf(AppGlobalConstant.COUNTRY_CODE));
					return params;
				}

			};

			//Disabling Caching
			myReq.setShouldCache(false);
			MyApplication.getInstance(context).getRequestQueue().add(myReq);
		}

	}
	
	/**
	 * System back asks for confirmation through the inherited dialog instead of leaving the
	 * delivery screen directly.
	 */
	@Override
	public void onBackPressed() {
	    goBackConfirmationDialogue(MarkDeliveredActivity.this);
	}
	
}
