/*
 * Tests the SSDP request and response envelope end to end through MockMvc, against the harness
 * routes of the test application. A posted body of the form REQUEST.REQUEST_DATA is unwrapped into
 * the handler's @SsdpParam argument. The returned XResult is rewritten into a RESPONSE object
 * carrying RETURN_CODE, RETURN_DESC, RETURN_STAMP and RETURN_DATA. Every test goes through call,
 * which demands HTTP 200, so failures must show up in the JSON body rather than in the status.
 */
package com.calnelor.local.ssdp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * SSDP envelope in (@SsdpParam) and out (SsdpResponseBodyAdvice) on a harness route.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class SsdpEnvelopeTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * All requests are JSON POSTs, and status 200 is asserted even for the failure cases.
     */
    private ResultActions call(String uri, String body) throws Exception {
        return mockMvc.perform(post(uri).contentType(MediaType.APPLICATION_JSON).content(body)).andExpect(status().isOk());
    }

    @Test
    public void requestDataInSuccessEnvelopeOut() throws Exception {
        // The one-element REQUEST_DATA array becomes the List argument, so invoiceNo 0001 appears
        // both in the XResult data and in the requestData field that the handler copies from
        // SsdpContext.
        call("/harness/items", "{\"REQUEST\":{\"API_ATTRS\":{\"Api_ID\":\"items\"},\"REQUEST_DATA\":[{\"invoiceNo\":\"0001\"}]}}")
                .andExpect(jsonPath("$.RESPONSE.RETURN_CODE").value("S0A00000"))
                .andExpect(jsonPath("$.RESPONSE.RETURN_DESC").value("成功"))
                .andExpect(jsonPath("$.RESPONSE.RETURN_STAMP").isNotEmpty())
                .andExpect(jsonPath("$.RESPONSE.RETURN_DATA.data[0].invoiceNo").value("0001"))
                .andExpect(jsonPath("$.RESPONSE.RETURN_DATA.requestData[0].invoiceNo").value("0001"));
    }

    @Test
    public void failedResultCarriesRouteFailureCode() throws Exception {
        // An empty REQUEST_DATA makes the handler return XResult.fail("empty"). The route's @Ssdp
        // placeholders then supply the code and description from the harness.* properties, while
        // msg stays inside RETURN_DATA.
        call("/harness/items", "{\"REQUEST\":{\"REQUEST_DATA\":[]}}")
                .andExpect(jsonPath("$.RESPONSE.RETURN_CODE").value("E0H00001"))
                .andExpect(jsonPath("$.RESPONSE.RETURN_DESC").value("harness failure"))
                .andExpect(jsonPath("$.RESPONSE.RETURN_DATA.msg").value("empty"));
    }

    @Test
    public void bodyWithoutRequestIsAnsweredAsFailure() throws Exception {
        // A top-level array has no REQUEST key, so the reply is a bare code/msg object with code
        // -1 instead of a RESPONSE envelope.
        call("/harness/items", "[{\"invoiceNo\":\"0001\"}]")
                .andExpect(jsonPath("$.code").value("-1"))
                .andExpect(jsonPath("$.msg").value("请求报文缺少REQUEST"));
    }

    @Test
    public void requestConverterOfRouteApplies() throws Exception {
        // A plain object with no REQUEST key works here only because WrappingConverter, registered
        // for "wrapped", builds the envelope before unwrapping.
        call("/harness/wrapped", "{\"invoiceNo\":\"0002\"}")
                .andExpect(jsonPath("$.RESPONSE.RETURN_DATA.data.invoiceNo").value("0002"));
    }
}
