package com.epages.executor;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource exposing the executor statistics.
 */
@Path(ExecutorResource.EXECUTOR_PATH)
public final class ExecutorResource {

    /**
     * Relative path; the full URL depends on where the REST application is mounted.
     */
    public static final String EXECUTOR_PATH = "executor";

    private final EPJExecutor executor;

    /**
     * Main constructor.
     *
     * @param executor service to retrieve stats from them
     */
    @Inject
    public ExecutorResource(final EPJExecutor executor) {
        this.executor = executor;
    }

    /**
     * Return some general statistics from the internal service implementation
     *
     * @return stats from the executor
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    public Response getServiceStats() {
        // A fresh snapshot per request; the counts are read one by one and may be slightly
        // inconsistent while tasks run.
        final ExecutorStats serviceStats = this.executor.getServiceStats();
        return Response.status(Response.Status.OK).entity(serviceStats)
                .build();
    }
}
