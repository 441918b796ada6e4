/*
 * Builds the cart review screen from the cart held by ConsumerManager and works out the discounted
 * total in cents. onCreate looks up the user's discount rate and shows the delivery address or the
 * take-away venue, the date and one row per item. It then adds a discount row after the item rows,
 * so child i of itemsContainer is the row for order.items item i. onActivityResult puts an edited
 * item in place for editPosition and recomputes the totals, and it resumes submission when a login
 * returns for request 4333. onSubmitClick checks for items, a logged-in consumer and a payment
 * choice before the confirmation dialog.
 */
package net.melronex.breakapp.ui.scenes.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.consumer.ConsumerManager;
import app.delivery.model.Destination;
import app.delivery.model.Order;
import app.delivery.model.OrderItem;
import app.ui.handlers.MenuActivity;
import app.ui.order.listeners.CartRowClickListener;
import app.ui.order.listeners.EditQuantityClickListener;
import app.ui.order.listeners.PaymentTypeClickListener;
import app.ui.order.listeners.SubmitOrderClickListener;
import app.ui.order.listeners.ToggleEditClickListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.melronex.breakapp.R;
import net.melronex.breakapp.ui.scenes.login.LoginActivity;
import net.melronex.breakapp.ui.utils.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.json.JsonUtils;

public class OrderCartActivity extends MenuActivity {

    /**
     * The same object as ConsumerManager's cart, so the items, totals and discount changed here
     * are changed on that cart too.
     */
    public Order order;
    /**
     * Fraction of the subtotal taken off, e.g. 0.25 for a quarter; stays 0.0 unless onCreate finds
     * the user in the destination's discount list.
     */
    public double discountRate;
    /**
     * Decides whether item rows get visible modify and delete buttons when built; nothing in this
     * class sets it, so onCreate builds rows with them hidden.
     */
    public boolean canModifyItems;
    /**
     * Index into order.items of the item being edited; onActivityResult only applies a result when
     * it is between 0 and size - 1.
     */
    public int editPosition;

    /**
     * Extra row for the discount, added after all item rows and visible only while order.discount
     * is above zero.
     */
    public LinearLayout discountRow;
    /**
     * Holds one row per item in the same order as order.items, then the discount row;
     * onActivityResult relies on this to find an item's row by its index.
     */
    public LinearLayout itemsContainer;
    public LoadingView loadingView;

    public View.OnClickListener deleteClickListener = new CartRowClickListener(this);

    public View.OnClickListener modifyClickListener = new EditQuantityClickListener(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4334 returns an edited item as a JSON string in the order_position extra; the
        // bounds check keeps an out-of-range editPosition from touching either the list or the
        // rows.
        if (requestCode == 4334
                && resultCode == RESULT_OK && data != null && data.hasExtra("order_position")
                && editPosition >= 0 && editPosition < order.items.size()) {
            try {
                JSONObject json = new JSONObject(data.getStringExtra("order_position"));
                OrderItem item = OrderItem.fromJson(json);
                // An item that fails to parse leaves both the cart and the screen unchanged.
                if (item == null) {
                    return;
                }

                // Inserting at editPosition pushes the old item to editPosition + 1, where it is
                // then removed, so the list keeps its size and the new item takes the old one's
                // place.
                order.items.add(editPosition, item);
                order.items.remove(editPosition + 1);

                // The subtotal, in cents, is recomputed over every item rather than adjusted by
                // the difference.
                long subTotal = 0;
                for (OrderItem orderItem : order.items) {
                    subTotal += orderItem.quantity * orderItem.menuItem.price;
                }

                // Child editPosition of itemsContainer is this item's row because onCreate added
                // the rows in item order.
                TextView title = itemsContainer.getChildAt(editPosition).findViewById(R.id.title);
                title.setText(String.format(Locale.getDefault(), "%dx %s", item.quantity, item.menuItem.title));
                TextView price = itemsContainer.getChildAt(editPosition).findViewById(R.id.price);
                price.setText(String.format(Locale.getDefault(), "\u20ac %.02f", item.quantity * item.menuItem.price / 100.0));
                order.totals = subTotal;

                // discount truncated to whole cents
                order.discount = (int)(subTotal * discountRate);

                // Example: a subtotal of 1255 cents at rate 0.1 gives a discount of 125 (125.5
                // truncated) and a total of 1130 cents.
                order.totals = subTotal - order.discount;

                // The discount row is hidden again when the new subtotal gives no discount, e.g. 9
                // cents at rate 0.1 truncates to 0.
                if (order.discount > 0) {
                    TextView itemPrice = discountRow.findViewById(R.id.price);
                    itemPrice.setText(String.format(Locale.getDefault(), "- \u20ac %.02f", order.discount / 100.0));
                    discountRow.setVisibility(View.VISIBLE);
                } else {
                    discountRow.setVisibility(View.GONE);
                }

                TextView totals = findViewById(R.id.order_cart_totals);
                totals.setText(String.format(Locale.getDefault(), "\u20ac %.02f", order.totals / 100.0));

            } catch (JSONException e) {
                Logger.logError(e, Logger.newBuilder("Unable to parse position: "), OrderCartActivity.class.getName(), e);
            }
        }

        // Request 4333 is the login started by onSubmitClick; on RESULT_OK the submit flow runs
        // again from the start, so all of its checks are repeated.
        if (requestCode == 4333 &&
                resultCode == RESULT_OK) {
            onSubmitClick(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so this layout is already in place while
        // the base class's onCreate runs.
        setContentView(R.layout.activity_order_cart);

        super.onCreate(savedInstanceState);

        setupToolbar(true);

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setText(R.string.label_menu);

        loadingView = findViewById(R.id.loading);

        itemsContainer = findViewById(R.id.order_cart_items);

        ConsumerManager consumerManager = ConsumerManager.getInstance();

        order = consumerManager.cart;

        // userIds and userDiscounts are parallel lists: the user's position in userIds picks the
        // rate in userDiscounts. A user who is not listed (index -1), or a discount list too short
        // for the index, leaves discountRate at 0.0.
        if (consumerManager.cart.address != null && consumerManager.cart.address.destination != null) {
            Destination area = consumerManager.cart.address.destination;
            int index = area.userIds.indexOf(consumerManager.cart.user.uid);

            if (index >= 0 && index < order.address.destination.userDiscounts.size()) {
                discountRate = order.address.destination.userDiscounts.get(index);
            }
        }

        // sum item prices
        long subTotal = 0;
        for (OrderItem item : order.items) {
            subTotal += item.quantity * item.menuItem.price;
        }

        order.totals = subTotal;

        // discount truncated to whole cents
        order.discount = (int)(subTotal * discountRate);

        // Same calculation as in onActivityResult; e.g. 1999 cents at rate 0.25 gives a discount
        // of 499 (499.75 truncated) and a total of 1500 cents.
        order.totals = subTotal - order.discount;

        // A null address marks a take-away order, which shows the take-away section and hides the
        // delivery one; an address does the opposite.
        findViewById(R.id.order_cart_delivery).setVisibility(order.address == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.order_cart_takeAway).setVisibility(order.address == null ? View.VISIBLE : View.GONE);

        TextView totals = findViewById(R.id.order_cart_totals);
        totals.setText(String.format(Locale.getDefault(), "\u20ac %.02f", order.totals / 100.0));

        final String message;
        if (order.address != null) {
            TextView label = findViewById(R.id.order_cart_name);

            // There are three address layouts. A destination with a uid shows its name and fixed
            // address plus extra fields, and an address with a non-empty name shows that name.
            // Otherwise the street and number become the title.
            if (order.address.destination != null && order.address.destination.uid != null) {
                StringBuilder fieldsBuilder = new StringBuilder();

                if (order.address.destination.infoFields != null) {
                    // Each destination field with a non-empty key becomes a "label: value" line,
                    // joined to the others by single newlines. The value comes from the address's
                    // infoFields under that key, or is "-" when the address has no infoFields.
                    for (JSONObject field : order.address.destination.infoFields) {
                        String fieldKey = JsonUtils.getString(field, "key");
                        if (fieldKey == null || fieldKey.isEmpty()) {
                            continue;
                        }

                        if (fieldsBuilder.length() > 0) {
                            fieldsBuilder.append("\n");
                        }

                        String value = "-";
                        if (order.address.infoFields != null) {
                            value = JsonUtils.getString(order.address.infoFields, fieldKey);
                        }

                        fieldsBuilder.append(String.format(Locale.getDefault(), "%s: %s", JsonUtils.getString(field, "label"), value));
                    }
                }

                label.setText(order.address.destination.name);

                label = findViewById(R.id.order_cart_address);
                // A blank line separates the destination address from the field lines, and it is
                // left out when no field lines were built.
                message = String.format(
                        Locale.getDefault(),
                        "%s%s%s",
                        getString(R.string.map_addressNoNumber,
                                order.address.destination.address,
                                order.address.destination.city,
                                order.address.destination.zipCode,
                                order.address.destination.province),
                        fieldsBuilder.length() > 0 ? "\n\n" : "",
                        fieldsBuilder
                );
            } else if (!order.address.name.isEmpty()) {
                label.setText(order.address.name);

                // Each detail that is present starts with its own newline, and the separator below
                // adds one more. So floor 3 alone yields the address, an empty line, then the
                // floor line.
                StringBuilder detailsBuilder = new StringBuilder();

                if (order.address.floor != null && !order.address.floor.isEmpty()) {
                    detailsBuilder.append("\n").append(getString(R.string.order_address_floor)).append(": ").append(order.address.floor);
                }
                if (order.address.stairs != null && !order.address.stairs.isEmpty()) {
                    detailsBuilder.append("\n").append(getString(R.string.order_address_stairs)).append(": ").append(order.address.stairs);
                }
                if (order.address.notes != null && !order.address.notes.isEmpty()) {
                    detailsBuilder.append("\n").append(getString(R.string.order_address_notes)).append(":\n").append(order.address.notes);
                }

                label = findViewById(R.id.order_cart_address);
                message = String.format(Locale.getDefault(), "%s%s%s", getString(R.string.map_address,
                        order.address.address,
                        order.address.number,
                        order.address.city,
                        order.address.zipCode,
                        order.address.province
                ), detailsBuilder.length() == 0 ? "" : "\n", detailsBuilder);
            } else {
                // With no destination and no name, street and number form the title and the
                // address text starts at the city line; the detail lines are built as in the named
                // case.
                label.setText(getString(R.string.order_addressFormat, order.address.address, order.address.number));

                StringBuilder detailsBuilder = new StringBuilder();

                if (order.address.floor != null && !order.address.floor.isEmpty()) {
                    detailsBuilder.append("\n").append(getString(R.string.order_address_floor)).append(": ").append(order.address.floor);
                }
                if (order.address.stairs != null && !order.address.stairs.isEmpty()) {
                    detailsBuilder.append("\n").append(getString(R.string.order_address_stairs)).append(": ").append(order.address.stairs);
                }
                if (order.address.notes != null && !order.address.notes.isEmpty()) {
                    detailsBuilder.append("\n").append(getString(R.string.order_address_notes)).append(":\n").append(order.address.notes);
                }

                label = findViewById(R.id.order_cart_address);
                message = String.format(Locale.getDefault(), "%s%s%s",
                        getString(R.string.order_cityFormat,
                                order.address.city,
                                order.address.zipCode,
                                order.address.province),
                        detailsBuilder.length() == 0 ? "" : "\n",
                        detailsBuilder);
            }

            label.setText(message);
        } else {
            // Take-away orders show the user's venue address instead of a delivery address.
            TextView label = findViewById(R.id.order_cart_name);
            label.setText(order.user.name);

            label = findViewById(R.id.order_cart_address);
            label.setText(getString(R.string.map_addressNoNumber,
                    order.user.venue.address,
                    order.user.venue.city,
                    order.user.venue.zipCode,
                    order.user.venue.province));
        }

        // Medium date with short time, in the device's default locale.
        DateFormat fullDateAndTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

        TextView label = findViewById(R.id.order_cart_date);
        label.setText(fullDateAndTime.format(order.date));

        // The layout's "other" button is shown, relabelled as modify and wired to
        // ToggleEditClickListener.
        findViewById(R.id.other).setVisibility(View.VISIBLE);
        Button other = findViewById(R.id.other);
        other.setText(R.string.label_modify);

        findViewById(R.id.other).setOnClickListener(new ToggleEditClickListener(this));

        LayoutInflater inflater = LayoutInflater.from(this);

        // One row per item, added in list order. Each price is quantity times unit price in cents,
        // shown in euros, e.g. 3 x 250 cents shows 7.50.
        for (OrderItem item : order.items) {
            LinearLayout itemLayout = (LinearLayout)inflater.inflate(R.layout.view_cart_list_item, itemsContainer, false);
            TextView title = itemLayout.findViewById(R.id.title);
            title.setText(String.format(Locale.getDefault(), "%dx %s", item.quantity, item.menuItem.title));
            TextView price = itemLayout.findViewById(R.id.price);
            price.setText(String.format(Locale.getDefault(), "\u20ac %.02f", item.quantity * item.menuItem.price / 100.0));

            itemLayout.findViewById(R.id.modify).setVisibility(canModifyItems ? View.VISIBLE : View.GONE);
            itemLayout.findViewById(R.id.delete).setVisibility(canModifyItems ? View.VISIBLE : View.GONE);

            itemsContainer.addView(itemLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // The discount row reuses the item row layout and is added after every item row, so item
        // indexes and row indexes stay equal.
        discountRow = (LinearLayout)inflater.inflate(R.layout.view_cart_list_item, itemsContainer, false);
        discountRow.setVisibility(View.GONE);

        TextView itemTitle = discountRow.findViewById(R.id.title);
        // The label shows the rate as a whole percent, truncated, e.g. 0.25 shows 25.
        itemTitle.setText(getString(R.string.order_discount, (int)(discountRate * 100)));
        TextView itemPrice = discountRow.findViewById(R.id.price);
        itemPrice.setText(String.format(Locale.getDefault(), "- \u20ac %.02f", order.discount / 100.0));

        discountRow.findViewById(R.id.modify).setVisibility(View.GONE);
        discountRow.findViewById(R.id.delete).setVisibility(View.GONE);

        itemsContainer.addView(discountRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Shown only when the truncated discount is at least one cent.
        if (order.discount > 0) {
            discountRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order. An empty cart gets an alert, and with no consumer the login screen
     * opens with request 4333. A delivery order whose user accepts credits, cards or food stamps
     * gets a payment picker, and anything else, take-away included, goes to the confirmation
     * dialog. The view argument is not used, which lets onActivityResult pass null.
     */
    public void onSubmitClick(View view) {
        hideKeyboard();

        if (order.items.size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.order_chooseItemsFirst)
                    .setPositiveButton(R.string.label_ok, null)
                    .show();
        } else if (ConsumerManager.getInstance().consumer == null) {
            // The login screen is asked to show a cancel button; only a RESULT_OK return resumes
            // submission.
            Intent loginIntent = new Intent(OrderCartActivity.this, LoginActivity.class);
            loginIntent.putExtra("show_cancel_button", true);
            startActivityForResult(loginIntent, 4333);
        } else if (order.address != null && (order.user.acceptCreditCards || order.user.acceptFoodStamps || order.user.acceptCredits)) {
            // Options are listed as credits, credit card, food stamps, then cash, each only when
            // accepted. Cash alone never opens this picker. This same list is passed to
            // PaymentTypeClickListener, so a tapped index matches an entry in it.
            final ArrayList<String > payments = new ArrayList<>();

            AlertDialog.Builder payment = new AlertDialog.Builder(this);
            payment.setTitle(R.string.order_selectPaymentType)
                    .setNegativeButton(R.string.label_cancel, null);
            if (order.user.acceptCredits) {
                payments.add(getString(R.string.order_selectPaymentType_credits));
            }
            if (order.user.acceptCreditCards) {
                payments.add(getString(R.string.order_selectPaymentType_creditCard));
            }
            if (order.user.acceptFoodStamps) {
                payments.add(getString(R.string.order_selectPaymentType_foodStamps));
            }
            if (order.user.acceptCash) {
                payments.add(getString(R.string.order_selectPaymentType_cash));
            }

            payment.setItems(payments.toArray(new String[]{}), new PaymentTypeClickListener(this, payments));

            payment.show();
        } else {
            showSubmitConfirmation();
        }
    }

    /**
     * When the venue has allergen files, a different confirmation message is used.
     */
    public void showSubmitConfirmation() {
        AlertDialog.Builder submit = new AlertDialog.Builder(this);
        // An allergen file value that is null or empty picks the plain submit message.
        submit.setTitle(R.string.app_name)
                .setMessage(order.user.venue.fileAllergens == null || order.user.venue.fileAllergens.isEmpty() ? R.string.order_submit : R.string.order_submitAllergens)
                .setPositiveButton(R.string.label_submit, new SubmitOrderClickListener(this))
                .setNegativeButton(R.string.label_cancel, null);

        submit.show();
    }

}
