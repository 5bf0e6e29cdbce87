// Stand-in for an npth crash SDK value supplier handed to the config fetch.
package com.apm.lite;

public class d_2 {
}
