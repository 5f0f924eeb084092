/*
 * Checks that JSONModel's parse methods fill the app's models from real-looking replies and give
 * null for empty or cut-off bodies.
 */
package com.quabelor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.google.gson.reflect.TypeToken;
import com.quabelor.vecn.model.CartInfo;
import com.quabelor.vecn.model.FlashProduct;
import com.quabelor.vecn.model.MineInfo;

public class JSONModelTest {

	@Test
	public void parsesTheAppsAnswersIntoItsModels() {
		MineInfo mine = MineInfo.parseModel("{\"nopayOrder\":\"2\",\"waitReciveOrder\":\"1\",\"couponNumber\":\"3\"}",
				MineInfo.class);
		assertEquals("2", mine.getNopayOrder());
		assertEquals("3", mine.getCouponNumber());

		// Prices stay as their text ("59.00"), while the number 12.5 fills a float field.
		CartInfo cart = CartInfo.parseModel("{\"total_price\":\"59.00\",\"is_sea_order\":\"1\",\"normal_origin_sum\":12.5}",
				CartInfo.class);
		assertEquals("59.00", cart.getTotal_price());
		assertEquals(12.5f, cart.getNormal_origin_sum(), 0f);

		// A TypeToken carries the list's element type to Gson; the second object lacks most fields
		// yet still counts.
		List<FlashProduct> list = FlashProduct.parseList(
				"[{\"productid\":\"7\",\"name\":\"A\",\"suxing\":[{\"id\":\"1\",\"name\":\"S\"}]},{\"productid\":\"8\"}]",
				new TypeToken<List<FlashProduct>>() {});
		assertEquals(2, list.size());
		assertEquals("7", list.get(0).getProductid());
		assertEquals("S", list.get(0).getSuxing()[0].getName());
	}

	@Test
	public void anEmptyOrBrokenBodyGivesNull() {
		// Gson returns null for an empty string without throwing, and the cut-off bodies below
		// throw and are caught, so both paths end in null.
		assertNull(MineInfo.parseModel("", MineInfo.class));
		assertNull(CartInfo.parseModel("{\"total_price\":", CartInfo.class));
		assertNull(FlashProduct.parseList("[{", new TypeToken<List<FlashProduct>>() {}));
	}
}
